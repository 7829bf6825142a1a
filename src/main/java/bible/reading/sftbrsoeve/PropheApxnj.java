/*
 * Builds and posts the daily verse notification when an alarm broadcast arrives. onReceive first
 * makes sure alarms exist. For action "1" and an upgraded user, it reads a verse row from
 * BibleDatabaseHelper, saves it under "dailyVerse", and shows it with custom RemoteViews layouts
 * chosen by Android version, with a tap leading to VerseShareActivity. Action "2" only resets the
 * alarms, and other actions do nothing beyond the alarm check.
 */
package bible.reading.sftbrsoeve;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.reading.DeliveMoved;
import bible.reading.R;
import bible.reading.verse.VerseShareActivity;
import bible.reading.util.AppHelper;
import bible.reading.conficovert.AccordiShould;

import java.util.ArrayList;

import app.bible.storage.BibleDatabaseHelper;

public class PropheApxnj extends BroadcastReceiver {
    /**
     * Kept as a field because the Lollipop branch fills it and it is read again after the
     * notification is built.
     */
    private RemoteViews expandedViews;
    /**
     * Holds the first four characters of the channel resource string and is rewritten on every
     * broadcast.
     */
    public String channelId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Resources resources = context.getResources();
        channelId = resources.getString(R.string.xweddingVinedr);
        // The resource string must have at least four characters, or substring throws.
        channelId = channelId.substring(0, 4);
        String action = intent.getAction();
        if (action != null && !action.equals("")) {
            AppHelper settings = AppHelper.INSTANCE;
            SharedPreferences preferences = settings.getPreferences(context);
            boolean pro = preferences.getBoolean("isUpgraded", false);
            // Alarms are re-armed whenever AppHelper reports none set, before any action is
            // handled.
            if(!settings.isAlarmSet(context)){
                settings.resetAlarms(DeliveMoved.getAppContext());
            }
            // Without the isUpgraded flag, action "1" shows nothing.
            if (action.equals("1") && pro) {
                BibleDatabaseHelper databaseHelper = BibleDatabaseHelper.getInstance(context);
                databaseHelper.openDatabase();
                String bookName;
                String chapContent;
                String verseText;
                int chapQuant, verseNumber, chapterNumber;
                int bookId, imgBg;

                ArrayList<String> blessing = databaseHelper.getBlessing();

                // An empty list skips the notification. A non-empty one must hold at least five
                // entries, in this order: verse number, book id, chapter number, book name, verse
                // text.
                if (blessing.size() > 0) {
                    verseText = blessing.get(4);
                    bookName = blessing.get(3);
                    // parseInt throws if these entries are not plain integers.
                    verseNumber = Integer.parseInt(blessing.get(0));
                    chapterNumber = Integer.parseInt(blessing.get(2));
                    bookId = Integer.parseInt(blessing.get(1));
                    chapQuant = databaseHelper.getChapterCount(bookId);
                    chapContent = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";

                    imgBg = settings.getRandomBackgroundId(context);
                    // Stored as
                    // bookId|bookNumber|chapter|verse|imgBg|chapQuant|bookName|verseText. The
                    // verse text is the last field, so a "|" inside it can only affect the end of
                    // the string.
                    preferences.edit()
                            .putString("dailyVerse", bookId + "|" + databaseHelper.getBookNumber(bookId) +
                                    "|" + chapterNumber + "|" + verseNumber + "|" + imgBg + "|" + chapQuant + "|" + bookName + "|" + verseText)
                            .apply();
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Intent versIntent = new Intent(context, VerseShareActivity.class);
                    versIntent.putExtra("ChapQuant", chapQuant);
                    versIntent.putExtra("v_text", verseText);
                    versIntent.putExtra("b_name", bookName);
                    versIntent.putExtra("v_number", verseNumber);
                    versIntent.putExtra("c_number", chapterNumber);
                    versIntent.putExtra("b_id", bookId);
                    versIntent.putExtra("imgBg", imgBg);
                    versIntent.putExtra("from", "daily");
                    // A unique action makes this Intent differ from earlier ones, so PendingIntent
                    // does not return an older intent carrying stale extras.
                    versIntent.setAction(Long.toString(System.currentTimeMillis()));
                    Intent resIntent = new Intent(context, AccordiShould.class);
                    resIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    resIntent.putExtra("Daily", 1);
                    PendingIntent contentIntent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Casting the current time to int gives a changing request code, so each
                        // daily notification gets its own PendingIntent, and FLAG_ONE_SHOT lets it
                        // fire only once.
                        contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), versIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                    } else
                    {
                        contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), versIntent, PendingIntent.FLAG_ONE_SHOT);
                        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resIntent, PendingIntent.FLAG_ONE_SHOT);
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    int layoutId;
                    int icon;
                    // Android 12 and later get their own icon and collapsed layout. Lollipop to
                    // Android 11 use the launcher icon with another layout, and older versions use
                    // a third.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        icon = R.drawable.escaped_prophet;
                        layoutId = R.layout.righte_country;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        icon = R.drawable.ic_launcher;
                        layoutId = R.layout.ithamar_childre;
                    } else {
                        icon = R.drawable.ic_launcher;
                        layoutId = R.layout.moreov_ojgnb;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        expandedViews = new RemoteViews(context.getPackageName(), R.layout.nazare_reuben);
                        // The expanded view shows the verse without the " (+)" suffix that the
                        // collapsed view appends.
                        expandedViews.setTextViewText(R.id.mhephzibCaesar, "\"" + verseText + "\"");
                        expandedViews.setTextViewText(R.id.znehelaSlain, bookName + " " + chapterNumber + ":" + verseNumber);
                        // The background chosen by the random imgBg id is rounded before it is
                        // set. The same id is saved in "dailyVerse" and passed to
                        // VerseShareActivity, so all three show the same image.
                        expandedViews.setImageViewBitmap(R.id.izerubbaThose, settings.roundBitmap(settings.getDailyBitmap(context, imgBg)));
                    }

                    RemoteViews mainView = new RemoteViews(context.getPackageName(), layoutId);
                    mainView.setTextViewText(R.id.mhephzibCaesar, "\"" + verseText + "\" (+)");
                    mainView.setTextViewText(R.id.znehelaSlain, bookName + " " + chapterNumber + ":" + verseNumber);
                    mainView.setImageViewBitmap(R.id.izerubbaThose, settings.roundBitmap(settings.getDailyBitmap(context, imgBg)));

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(icon)
                            .setContentTitle(resources.getString(R.string.hcorrupTurns))
                            .setContentText(chapContent)
                            .setAutoCancel(true)
                            .setContent(mainView)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setSound(sound);
                    // From Android 7 the expanded layout is set through the builder. On Android 5
                    // and 6 it is assigned to bigContentView after build, and below Android 5 no
                    // expanded layout is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setCustomBigContentView(expandedViews);
                    }
                    builder.setContentIntent(contentIntent);
                    // The channel's user-visible name is the package name, and an existing channel
                    // id is not created twice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = context.getPackageName();
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                        builder.setChannelId(channelId);
                    }

                    Notification note = builder.build();

                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
                        note.bigContentView = expandedViews;

                    if (notificationManager != null) {
                        // The fixed id 3010 makes each day's verse replace the previous one. It
                        // differs from NotificationHelper's id, so push messages and verses do not
                        // replace each other.
                        notificationManager.notify(3010, note);
                    }
                }

            } else if (action.equals("2")) {
                // Action "2" does not check the upgrade flag.
                settings.resetAlarms(DeliveMoved.getAppContext());
            }
        }
    }
}
