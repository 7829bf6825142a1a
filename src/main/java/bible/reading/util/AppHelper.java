// App-wide helper: preferences, text codec, alarms, ad gating, dialogs and small view/device utilities.
package bible.reading.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import bible.reading.DeliveMoved;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.FilledBlessin;
import bible.reading.messaging.PushMessagingService;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Enum singleton: INSTANCE is built on first use, and its constructor fills autostartIntents once
 * per process. Shared mutable state is appContext, set by attachContext, and one Random. Most
 * settings live in the private "BiblePreferences" file, but the alarm time and frequency go to the
 * default preferences file. These are two separate stores.
 */
public enum AppHelper {
    INSTANCE;

    /**
     * Explicit-component intents for vendor autostart or battery-management screens. JerobHorns
     * resolves each one to find out whether the device has such a screen. The list is public and
     * mutable.
     */
    public final List<Intent> autostartIntents = new ArrayList<>();
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String DAILY_RECEIVER = "sftbrsoeve.PropheApxnj";
    /**
     * MARKS and MARK_COLORS are parallel arrays: name i maps to colour resource i, and the mark id
     * is i plus one. Both arrays must always change together and stay the same length.
     */
    private static final List<String> MARKS = Arrays.asList("SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown");
    private static final int[] MARK_COLORS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink, R.color.SoftSkyblue,
            R.color.SoftMarineblue, R.color.SoftYellow, R.color.SoftOrange, R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
    // Verse-image backgrounds: placeholder solid colours, dark enough for the white verse text.
    private static final int[] BACKGROUNDS = {0xFF1A2980, 0xFF614385, 0xFF2E7D32, 0xFFAD1457, 0xFF134E5E, 0xFFBF360C};
    /**
     * getSocialFlag indexes this array with a 1-based number. Index 1 is the first package, and 0
     * or 6 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SOCIAL = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
            "com.whatsapp", "com.android.chrome"};
    private final Random random = new Random();
    private Context appContext;

    AppHelper() {
        // unflattenFromString splits each "package/class" entry at the slash, which gives a fixed
        // explicit component for every intent.
        for (String component : new String[]{"com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                "com.letv.android.letvsafe/com.letv.android.letvsafe.AutobootManageActivity",
                "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity",
                "com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
                "com.coloros.safecenter/com.coloros.safecenter.startupapp.StartupAppListActivity",
                "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity",
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.BgStartUpManager",
                "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity",
                "com.htc.pitroad/com.htc.pitroad.landingpage.activity.LandingPageActivity",
                "com.asus.mobilemanager/com.asus.mobilemanager.MainActivity"})
            autostartIntents.add(new Intent().setComponent(ComponentName.unflattenFromString(component)));
    }

    public SharedPreferences getPreferences(Context c) {
        // Goes through the application context, so every caller shares the same private file
        // whichever context it passes.
        return c.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    private void start(Context c, Intent i) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as a service or the application.
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing target activity is swallowed here, so every open* helper does nothing when no
        // app can handle its intent.
        try { c.startActivity(i); } catch (ActivityNotFoundException ignored) { }
    }

    // Screens

    public void applyWindowStyle(Context c, Window w) {
        // modType 2, which initTheme passes to AppCompatDelegate as night mode, paints both system
        // bars black. Any other value, including the default 1, uses the app colour.
        int color = getPreferences(c).getInt("modType", 1) == 2 ? Color.BLACK : ContextCompat.getColor(c, R.color.wbitterlWcgex);
        w.setStatusBarColor(color);
        w.setNavigationBarColor(color);
    }

    public void applyFontScale(Context c, Configuration config, float scale) {
        config.fontScale = scale;
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        // scaledDensity is set by hand so that sp sizes follow the new scale. For example, scale
        // 1.2 at density 2.0 gives 2.4 px per sp.
        m.scaledDensity = scale * m.density;
        c.getResources().updateConfiguration(config, m);
    }

    public void showMessage(Context c, View anchor, String text, String length, int kind) {
        // Only the exact string "LONG" gives a long snackbar; anything else, including null, gives
        // a short one.
        Snackbar.make(anchor, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A missing key counts as enabled (default 1), but the feature still needs an active
     * connection.
     */
    public boolean isFeatureEnabled(Context c, String key) { return getPreferences(c).getInt(key, 1) != 0 && isOnline(c); }

    public void openFeature(Context c, String key) {
        // A key with a scheme separator is opened as an external URL. Anything else goes to
        // FilledBlessin in the whoUrl extra.
        if (key.contains("://")) openUrl(c, key);
        else start(c, new Intent(c, FilledBlessin.class).putExtra("whoUrl", key));
    }

    public void openUrl(Context c, String url) { start(c, new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }

    public void openChapter(Context c, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // Goes through start, so it works from any context and does nothing when AccordiShould
        // cannot be resolved.
        start(c, new Intent(c, AccordiShould.class).putExtra("Book", bookId).putExtra("Chap", chapter).putExtra("Ver", verse)
                .putExtra("ChapQuant", chapterCount).putExtra("BookName", bookName).putExtra("Daily", daily));
    }

    public void openScreen(Context c, String ref) { start(c, new Intent(c, HomeActivity.class).putExtra("Ref", ref)); }

    /**
     * The key is "last" followed by the book name, for example "lastGenesis". The result is null
     * when nothing was stored for that book.
     */
    public String getLastChapter(Context c, String bookName) { return getPreferences(c).getString("last" + bookName, null); }

    // Verse rows, marks and sharing

    public void animateBackground(Context c, View row, int from, int to, int duration, int mode) {
        // getListItemView returns null for a row that is off screen, so such a row is skipped
        // without animating.
        if (row == null) return;
        // ArgbEvaluator blends each channel separately, so from and to must be packed ARGB colour
        // values, not resource ids.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> row.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * An unknown or null name gives transparent instead of throwing.
     */
    public int getColorByName(Context c, String name) { int i = MARKS.indexOf(name); return i < 0 ? Color.TRANSPARENT : ContextCompat.getColor(c, MARK_COLORS[i]); }

    /**
     * Mark ids start at 1, and an unknown name gives 0. For example, "SoftBlue" gives 2.
     */
    public int getColorId(String name) { return MARKS.indexOf(name) + 1; }

    /**
     * Reverses getColorId. Ids outside 1 to 10 fall back to the first mark, so 0 or 11 both give
     * "SoftGray".
     */
    public String getMarkColorName(int markId) { return MARKS.get(markId >= 1 && markId <= MARKS.size() ? markId - 1 : 0); }

    /**
     * A ListView only has child views for visible rows, so the adapter position is shifted by the
     * first visible position. Position 12 with first visible 10 gives child 2; a row outside the
     * window gives null.
     */
    public View getListItemView(int position, ListView list) { return list.getChildAt(position - list.getFirstVisiblePosition()); }

    public String buildShareText(Context c, String kind, String bookName, String chapter, String verse, String text) {
        String ref = bookName + " " + chapter + ":" + verse, link = STORE + c.getPackageName();
        // HTML in the stored verse is converted to plain text and trimmed before the reference and
        // link are added.
        String plain = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
        // "FB" leaves out the store link. "WA" puts the reference between asterisks. Any other
        // kind gives three lines: reference, text, link. For example: "John 3:16", the verse, then
        // the store URL.
        if ("FB".equals(kind)) return "\"" + plain + "\" " + ref;
        if ("WA".equals(kind)) return "*" + ref + "*\n" + plain + "\n" + link;
        return ref + "\n" + plain + "\n" + link;
    }

    public boolean isWhatsAppInstalled(Context c) { return isPackageInstalled(c, "com.whatsapp"); }

    public boolean isInstagramInstalled(Context c) { return isPackageInstalled(c, "com.instagram.android"); }

    public boolean isPackageInstalled(Context c, String pkg) {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that
        // exception is what produces false.
        try { c.getPackageManager().getPackageInfo(pkg, 0); return true; } catch (PackageManager.NameNotFoundException e) { return false; }
    }

    public boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
        return n != null && n.isConnected();
    }

    public String decode(String text, String key) {
        // Decodes Base64 into UTF-8 text, and null passes through as null. Input that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException.
        return text == null ? null : new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * NO_WRAP keeps the output on one line. decode, which uses DEFAULT, accepts that form.
     */
    public String encode(String text) { return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP); }

    /**
     * Multiplies and rounds. For example, 10 dp at density 2.75 is 27.5, which rounds to 28 px.
     */
    public int dpToPx(Context c, float dp) { return Math.round(dp * c.getResources().getDisplayMetrics().density); }

    /**
     * The reverse of dpToPx. For example, 28 px at density 2.75 is 10.18, which rounds to 10 dp.
     */
    public int convertDimension(Context c, int px) { return Math.round(px / c.getResources().getDisplayMetrics().density); }

    // Background images: an id picks one of the gradients

    public int getRandomBackgroundId(Context c) { return random.nextInt(BACKGROUNDS.length); }

    public Drawable getBackgroundDrawable(Context c, int id) {
        // Math.abs and the modulo map any stored id onto the six colours. For example, 8 gives
        // index 2 and -1 gives index 1.
        return new ColorDrawable(BACKGROUNDS[Math.abs(id) % BACKGROUNDS.length]);
    }

    public Bitmap getDailyBitmap(Context c, int id) {
        // A 128 by 128 thumbnail filled with the same colour that getBackgroundDrawable picks for
        // the id. setBounds is required, because a drawable with empty bounds draws nothing.
        Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Drawable d = getBackgroundDrawable(c, id);
        d.setBounds(0, 0, 128, 128);
        d.draw(new Canvas(b));
        return b;
    }

    public Bitmap roundBitmap(Bitmap b) {
        // The circle's diameter is the shorter side. The CLAMP shader lines the source up at the
        // top-left, so a 200 by 100 source gives a 100 by 100 circle cut from its left half.
        int size = Math.min(b.getWidth(), b.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, p);
        return out;
    }

    /**
     * Alpha is set to 0 first so the fade always starts from invisible, even when the view is
     * already showing.
     */
    public void animateView(View v, int duration) { v.setAlpha(0f); v.animate().alpha(1f).setDuration(duration).start(); }

    /**
     * The first visible position is captured now and restored after the delay, so the list comes
     * back to the same row after whatever changes in between.
     */
    public void scrollListTo(ListView list, int delay) { int pos = list.getFirstVisiblePosition(); list.postDelayed(() -> list.setSelection(pos), delay); }

    public Bitmap getViewBitmap(View v) {
        // At least 1 by 1, because createBitmap throws for a zero width or height, which a view
        // has before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    public Uri saveShareImage(Context c, Bitmap b, boolean watermark, String reference, String text, String fileName, String extra, boolean flag) {
        try {
            if (watermark) {
                // The work is done on a mutable copy: Canvas needs a mutable bitmap, and the
                // caller's bitmap stays unmarked.
                b = b.copy(Bitmap.Config.ARGB_8888, true);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(0xB0FFFFFF);
                // Text size grows with image height; a 600 px tall image gets 12 + 20 = 32 px
                // text. It is drawn right-aligned, 16 px in from the bottom-right corner.
                p.setTextSize(12 + b.getHeight() / 30f);
                p.setTextAlign(Paint.Align.RIGHT);
                new Canvas(b).drawText(appLabel(c), b.getWidth() - 16, b.getHeight() - 16, p);
            }
            File dir = new File(c.getCacheDir(), "shared");
            dir.mkdirs();
            // The file name comes only from fileName, so sharing twice with the same name
            // overwrites the earlier image.
            File f = new File(dir, fileName + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
            // getUriForFile throws IllegalArgumentException when no FileProvider path covers the
            // file. That and any write failure make the method return null, so callers must check
            // for null.
            return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", f);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public float getScaledTextSize(int baseSp, String text) {
        int n = text == null ? 0 : text.length();
        // Texts of up to 120 characters keep baseSp. Longer texts shrink with the square root of
        // their length, down to a floor of half. At 18 sp, 270 characters give 18 × 2/3 = 12, and
        // 480 characters give 9, which is the floor.
        return n <= 120 ? baseSp : Math.max(baseSp * 0.5f, baseSp * (float) Math.sqrt(120.0 / n));
    }

    public ArrayList<String> getDailyVerse(Context c) {
        // Stored as bookId|bookNumber|chapter|verse|imgBg|chapQuant|bookName|text; callers read
        // chapQuant, text, bookId, bookName, verse, chapter, bookNumber, imgBg.
        ArrayList<String> out = new ArrayList<>();
        String stored = getPreferences(c).getString("dailyVerse", null);
        // The limit of 8 keeps any '|' inside the verse text in the last field. A missing value,
        // or a value with fewer than eight fields, returns an empty list, so callers must check
        // the size.
        String[] parts = stored == null ? new String[0] : stored.split("\\|", 8);
        if (parts.length == 8) for (int i : new int[]{5, 7, 0, 6, 3, 2, 1, 4}) out.add(parts[i]);
        return out;
    }

    // Daily verse alarm

    public String getDefaultVerseTime() { return "8:00"; }

    private Intent alarmIntent(Context c, String receiver, int action) {
        // The action is the number as a string, and the class is the package name plus the
        // receiver name. Using the same number and receiver lets isAlarmSet match the
        // PendingIntent built by scheduleAlarm.
        return new Intent(String.valueOf(action)).setClassName(c, c.getPackageName() + "." + receiver);
    }

    public void scheduleAlarm(int alarmId, String time, Context c, String freq, String receiver, int action, String prefKey) {
        // Time and frequency are saved before scheduling so resetAlarms can rebuild the alarm
        // later. The frequency is always stored under "verFreq", whatever prefKey is.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(prefKey, time).putString("verFreq", freq).apply();
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(c, alarmId, alarmIntent(c, receiver, action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first makes a reschedule replace the old alarm instead of adding a second
        // one.
        am.cancel(pi);
        // "never" also cancels the PendingIntent itself, so isAlarmSet returns false afterwards.
        if ("never".equals(freq)) { pi.cancel(); return; }
        // time must look like "H:mm". Without a colon the split throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] hourMinute = time.split(":");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        cal.set(Calendar.SECOND, 0);
        // A time that has already passed today moves to tomorrow. For example, "8:00" set at 9:30
        // first fires at 8:00 the next day.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DATE, 1);
        // Repeats every day, or every seven days when freq is "week". Any other value repeats
        // daily.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * ("week".equals(freq) ? 7 : 1), pi);
    }

    public void resetAlarms(Context c) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        String time = p.getString("verTime", null);
        // Re-arms only when a time has been stored. It uses request code 1 and action 1, which are
        // the values isAlarmSet checks.
        if (time != null) scheduleAlarm(1, time, c, p.getString("verFreq", "day"), DAILY_RECEIVER, 1, "verTime");
    }

    public void updateSchedule(Context c) { resetAlarms(c); }

    public boolean isAlarmSet(Context c) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means a
        // matching PendingIntent still exists.
        return PendingIntent.getBroadcast(c, 1, alarmIntent(c, DAILY_RECEIVER, 1),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    // Rating and feature prompts; each writes its rateMe* flag once answered

    private Dialog ask(Context c, int title, int message, String key, Runnable yes) {
        // Both buttons use this listener, so either answer stores the key as 1, and only OK runs
        // the action. Closing the dialog with Back or by tapping outside leaves the key unset, so
        // the prompt can show again.
        DialogInterface.OnClickListener done = (d, which) -> {
            getPreferences(c).edit().putInt(key, 1).apply();
            if (which == DialogInterface.BUTTON_POSITIVE) yes.run();
        };
        return new AlertDialog.Builder(c).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, done).setNegativeButton(android.R.string.cancel, done).show();
    }

    public void rateApp(Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName()));
        // Falls back to the web store page when no app handles the market scheme.
        if (i.resolveActivity(c.getPackageManager()) == null) i.setData(Uri.parse(STORE + c.getPackageName()));
        start(c, i);
    }

    /**
     * Once ask has stored rateMeNow, the promo never shows again.
     */
    public boolean canShowPromo(Context c) { return isOnline(c) && getPreferences(c).getInt("rateMeNow", 0) == 0; }

    /**
     * The dialog is built on the activity, because an AlertDialog needs an activity window.
     * rateApp runs with c.
     */
    public Dialog showPromoDialog(Context c, Activity a) { return ask(a, R.string.rate_title, R.string.rate_message, "rateMeNow", () -> rateApp(c)); }

    public void showRatePrompt(Context c, Activity a) {
        // Shows only when versesOpenCount is a multiple of 20, which includes 0.
        if (canShowPromo(c) && DeliveMoved.versesOpenCount % 20 == 0) showPromoDialog(c, a);
    }

    public Dialog showRateDialog(Context c, String kind) {
        // Confirming opens SettingsActivity through start; either answer records rateMeCall.
        return ask(c, R.string.call_title, R.string.call_message, "rateMeCall", () -> start(c, new Intent(c, SettingsActivity.class)));
    }

    public Dialog showToolDialog(Context c, String kind) {
        return ask(c, R.string.tool_title, R.string.tool_message, "rateMeTool", () -> {
            // The preference is written before the foreground service starts. ask has already
            // recorded rateMeTool by this point.
            PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("pref_toolbar", true).apply();
            startToolbar(c);
        });
    }

    // App state and start-up

    public void setAppActive(Context c, boolean active) { getPreferences(c).edit().putBoolean("appActive", active).apply(); }

    /**
     * The default is true, so a flag that was never set never asks the activity to finish.
     */
    public boolean shouldFinish(Activity a) { return !getPreferences(a).getBoolean("appActive", true); }

    public void setDefaults(Context c) {
        // Writes the settings that are read but otherwise never stored; existing values are kept.
        SharedPreferences p = getPreferences(c);
        SharedPreferences.Editor e = p.edit();
        // Each value is written only when its key is missing, so user-changed values survive
        // repeated calls.
        if (!p.contains("ufamilSheph")) e.putString("ufamilSheph", "DEFAULT");
        if (!p.contains("installRef")) e.putString("installRef", "0");
        if (!p.contains("noBanner")) e.putBoolean("noBanner", false);
        String[] keys = {"find", "state", "toolbar", "splash", "admob", "fan"};
        String[] values = {c.getString(R.string.hvhuqRaises), c.getString(R.string.danointiTrodde),
                c.getString(R.string.default_toolbar), c.getString(R.string.ynwaTouchin), "1", "1"};
        // The integer defaults come from string resources and are parsed here; a non-numeric
        // resource throws NumberFormatException.
        for (int i = 0; i < keys.length; i++) if (!p.contains(keys[i])) e.putInt(keys[i], Integer.parseInt(values[i]));
        e.apply();
    }

    public void loadSettings(Context c) {
        SharedPreferences p = getPreferences(c);
        // Premium turns both ad flags off, whatever the stored admob and fan values are.
        boolean premium = isPremium(c);
        // This is the value BookCursorAdapter passes to decode.
        DeliveMoved.appVersion = p.getString("ufamilSheph", "DEFAULT");
        DeliveMoved.admobEnabled = !premium && p.getInt("admob", 1) != 0;
        DeliveMoved.facebookAdsEnabled = !premium && p.getInt("fan", 1) != 0;
    }

    public void initialize(Context c) {
        AnalyticsTracker.INSTANCE.initFirebase(c);
        AnalyticsTracker.INSTANCE.initFacebook(c);
        // The SDKs only start when loadSettings has enabled them, so loadSettings must run before
        // initialize.
        if (DeliveMoved.admobEnabled) MobileAds.initialize(c);
        if (DeliveMoved.facebookAdsEnabled) AudienceNetworkAds.initialize(c);
        SharedPreferences p = getPreferences(c);
        // Registers again when there is no stored registration id, or when the stored int
        // "appVersion" differs from the current version code, for example after an update. This
        // int key is separate from DeliveMoved.appVersion.
        if (p.getString("registration_id", "").isEmpty() || p.getInt("appVersion", 0) != getVersionCode(c))
            PushMessagingService.getInstance().registerDevice(c);
    }

    /**
     * modType goes straight to setDefaultNightMode, so it must hold an AppCompatDelegate
     * night-mode constant. The default 1 is MODE_NIGHT_NO.
     */
    public void initTheme(Context c) { AppCompatDelegate.setDefaultNightMode(getPreferences(c).getInt("modType", 1)); }

    /**
     * Keeps only the application context, so the singleton never holds on to an activity.
     */
    public void attachContext(Context c) { appContext = c.getApplicationContext(); }

    // Premium and ads

    public boolean isPremium(Context c) {
        SharedPreferences p = getPreferences(c);
        // Either the purchase flag or any non-empty purchase info counts as premium.
        return p.getBoolean("isPurchased", false) || !p.getString("purchaseInfo", "").isEmpty();
    }

    public boolean isAdEnabled(Context c) { return !isPremium(c) && isOnline(c); }

    public boolean shouldShowAd(Context c) {
        // At most one toolbar interstitial an hour, and only while an ad network is allowed.
        SharedPreferences p = getPreferences(c);
        long now = System.currentTimeMillis();
        // With no stored time the difference is large, so the first check passes. A true result
        // also stores the current time, so asking uses up the hour: after a true result, calls
        // within the next 3,600,000 ms return false.
        if (!(DeliveMoved.admobEnabled || DeliveMoved.facebookAdsEnabled) || now - p.getLong("toolAdTime", 0) < 3600000) return false;
        p.edit().putLong("toolAdTime", now).apply();
        return true;
    }

    public void setPremiumToken(Context c, String token) { getPreferences(c).edit().putString("premiumToken", token).apply(); }

    public int getAdStrategy(Context c) {
        // A stored value wins. Otherwise the default is 1 when Facebook ads are on, 2 when only
        // AdMob is on, and 3 when neither is.
        return getPreferences(c).getInt("adStrategy", DeliveMoved.facebookAdsEnabled ? 1 : DeliveMoved.admobEnabled ? 2 : 3);
    }

    public int getAdProvider(Context c) { return getPreferences(c).getInt("adProvider", 1); }

    public AdSize getAdSize(Context c, Activity a) {
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        // The width is converted to dp and the cast drops the fraction. For example, 1080 px at
        // density 2.75 gives 392 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(c, (int) (m.widthPixels / m.density));
    }

    public void populateNativeAd(NativeAd ad, NativeAdView v, boolean withMedia) {
        v.setHeadlineView(v.findViewById(R.id.ad_headline));
        v.setBodyView(v.findViewById(R.id.ad_body));
        v.setCallToActionView(v.findViewById(R.id.ad_call_to_action));
        v.setIconView(v.findViewById(R.id.ad_icon));
        // The media view is registered only when asked for, so layouts without ad_media work with
        // false.
        if (withMedia) v.setMediaView(v.findViewById(R.id.ad_media));
        setAdText(v.getHeadlineView(), ad.getHeadline());
        setAdText(v.getBodyView(), ad.getBody());
        setAdText(v.getCallToActionView(), ad.getCallToAction());
        if (v.getIconView() instanceof ImageView) {
            // A missing icon hides the icon view completely.
            if (ad.getIcon() == null) v.getIconView().setVisibility(View.GONE);
            else ((ImageView) v.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }
        // setNativeAd comes last, after every asset view has been registered and filled.
        v.setNativeAd(ad);
    }

    private void setAdText(View v, String text) {
        // Views that are missing or not TextViews are skipped. Null text uses INVISIBLE, so the
        // layout keeps the view's space.
        if (v instanceof TextView) { ((TextView) v).setText(text); v.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE); }
    }

    public int getSystemBarHeight(Context c) {
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimension is looked up by name; the result is 0 when the resource does not
        // exist.
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }

    // Toolbar notification service

    public void startToolbar(Context c) { ContextCompat.startForegroundService(c, new Intent(c, SmiteHonor.class)); }

    public void setServiceRunning(Context c, boolean running) { getPreferences(c).edit().putBoolean("toolbarRunning", running).apply(); }

    public void setNotificationShown(Context c, boolean shown) { getPreferences(c).edit().putBoolean("toolbarShown", shown).apply(); }

    /**
     * Counts as blocked whenever the app's notifications are turned off, because the toolbar
     * service runs in the foreground with a notification.
     */
    public boolean isToolbarBlocked(Context c) { return !isNotificationEnabled(c); }

    public void setCallFlag(Context c, boolean shown) { getPreferences(c).edit().putBoolean("callScreen", shown).apply(); }

    // Permissions and launcher shortcut

    public PermissionRequest buildPermissionRequest(Context c, Fragment f, int code, String... perms) {
        // Any rationale dialog from this request uses popupRationaleStyle.
        return new PermissionRequest.Builder(f, code, perms).setTheme(R.style.popupRationaleStyle).build();
    }

    public boolean requestOverlayPermission(Context c, Fragment f) {
        // Below API 23 the overlay permission is granted at install, so the method returns true.
        // false means the settings screen was opened, and the answer arrives in the fragment's
        // onActivityResult with request code 45.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(c)) return true;
        f.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + c.getPackageName())), 45);
        return false;
    }

    public int getShortcutState(Context c) { return ShortcutManagerCompat.isRequestPinShortcutSupported(c) ? 1 : 0; }

    public boolean canCreateShortcut(Context c) {
        // Pinned shortcuts cannot be listed below API 25, so the method assumes one can be
        // created.
        if (Build.VERSION.SDK_INT < 25) return true;
        // The id "home" is the one createShortcut uses, so an existing pin blocks a second
        // request.
        for (ShortcutInfo s : c.getSystemService(ShortcutManager.class).getPinnedShortcuts()) if (s.getId().equals("home")) return false;
        return true;
    }

    public void createShortcut(Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW, null, c, HomeActivity.class).putExtra("Ref", "Shortcut");
        ShortcutManagerCompat.requestPinShortcut(c, new ShortcutInfoCompat.Builder(c, "home").setShortLabel(appLabel(c))
                .setIcon(IconCompat.createWithResource(c, R.drawable.ic_launcher)).setIntent(i).build(), null);
        // Stores whether pinning is supported, not whether the user accepted the request.
        getPreferences(c).edit().putInt("ShorcutInstalled", getShortcutState(c)).apply();
    }

    // Device and registration info

    private String appLabel(Context c) { return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString(); }

    private PackageInfo packageInfo(Context c) {
        // Returns an empty PackageInfo on failure, so the version code reads as 0 and the version
        // name as "".
        try { return c.getPackageManager().getPackageInfo(c.getPackageName(), 0); } catch (PackageManager.NameNotFoundException e) { return new PackageInfo(); }
    }

    public String getAppName() { return appLabel(appContext != null ? appContext : DeliveMoved.getAppContext()); }

    /**
     * This is the Android release string, not the app's version.
     */
    public String getVersion() { return Build.VERSION.RELEASE; }

    public int getVersionCode(Context c) { return (int) PackageInfoCompat.getLongVersionCode(packageInfo(c)); }

    public String getVersionName(Context c) { return Objects.toString(packageInfo(c).versionName, ""); }

    public String getCountry(Context c) {
        TelephonyManager telephony = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telephony == null ? null : telephony.getSimCountryIso();
        // The SIM country is uppercased. Without one, the default locale's country is used, which
        // can be empty.
        return simCountry == null || simCountry.isEmpty() ? Locale.getDefault().getCountry() : simCountry.toUpperCase(Locale.ROOT);
    }

    /**
     * The installer is null for sideloaded apps, and that becomes "".
     */
    public String getSource(Context c) { return Objects.toString(c.getPackageManager().getInstallerPackageName(c.getPackageName()), ""); }

    /**
     * Returns 1 when the package at position which − 1 in SOCIAL is installed, and 0 otherwise.
     */
    public int getSocialFlag(int which, Context c) { return isPackageInstalled(c, SOCIAL[which - 1]) ? 1 : 0; }

    public String getUid(Context c) {
        SharedPreferences p = getPreferences(c);
        String id = p.getString("uid", null);
        // Generated once and stored, so later calls return the same id until the app data is
        // cleared.
        if (id == null) { id = UUID.randomUUID().toString(); p.edit().putString("uid", id).apply(); }
        return id;
    }

    public boolean isDebug(Context c) { return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0; }

    public boolean isEmulator(Context c) {
        // Recognises an emulator only by these build-property patterns; any single match returns
        // true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    // Misc flags and formatting

    public boolean isAnalyticsEnabled(Context c) { return getPreferences(c).getBoolean("analytics", true); }

    public boolean isNotificationEnabled(Context c) { return NotificationManagerCompat.from(c).areNotificationsEnabled(); }

    public boolean isTtsAvailable(Context c) {
        // True when any installed text-to-speech engine service answers the engine intent.
        return !c.getPackageManager().queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty();
    }

    public String displayName(String code) {
        // A two-letter code is tried as a country. getDisplayCountry returns the code itself when
        // it is unknown, which is why the equalsIgnoreCase check is there. Otherwise the first
        // letter is capitalised, so "english" becomes "English" and "" stays "".
        String country = code.length() == 2 ? new Locale("", code).getDisplayCountry() : "";
        if (!country.isEmpty() && !country.equalsIgnoreCase(code)) return country;
        return code.isEmpty() ? code : Character.toUpperCase(code.charAt(0)) + code.substring(1);
    }

    public String formatDate(String date) {
        try {
            // Input must match "yyyy-MM-dd HH:mm:ss" and is shown in the device's medium date
            // style. Text that cannot be parsed is returned unchanged.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
