// Subscription, web pages, push and analytics, through the app's own screens and services.
package bible.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import backend.PushBackend;
import bible.reading.conficovert.FilledBlessin;
import bible.reading.conficovert.JerobHorns;
import bible.reading.conficovert.TogethBrother;
import bible.reading.messaging.PushMessagingService;
import bible.reading.ui.MessageActivity;
import bible.reading.util.AppHelper;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives a real screen or service of the app under Robolectric and checks what it leaves
 * behind in the shadows: toasts, dialogs, started Intents, scheduled alarms, posted notifications,
 * stored preferences, or request bodies captured by a local PushBackend.
 */
public class ServicesTest extends AppTestBase {
    /**
     * The same Application the screens run in, so the preferences and system services read here
     * are the ones the app code wrote to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The AppHelper instance the app code reaches through INSTANCE, so the uid, premium flag and
     * preferences checked here match what the screens used.
     */
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * The helper's own preference file holds isPurchased, purchaseInfo, registration_id and
     * analytics; verTime lives in the default shared preferences instead, which is why the push
     * test reads those separately.
     */
    private SharedPreferences prefs() { return helper.getPreferences(app); }

    /**
     * Runs every task queued on the main looper, so callbacks posted by billing or click handlers
     * have finished before the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Parses each captured body as JSON and returns the first one whose field key equals value, or
     * null when none match; a body that is not JSON throws, which the waitFor lambdas catch and
     * treat as not found yet.
     */
    private JSONObject bodyWith(PushBackend backend, String key, String value) throws Exception {
        for (String b : backend.getBodies()) if (value.equals(new JSONObject(b).optString(key))) return new JSONObject(b);
        return null;
    }

    /**
     * The first buy click, with no payment armed, only toasts and leaves the user non-premium;
     * after payNextPurchase the second click stores the purchase, registers it with the backend
     * and offers a restart that relaunches JerobHorns through an alarm.
     */
    @Test
    public void unpaidBuyShowsTheErrorAPaidOneIsStoredRegisteredAndRestarts() throws Exception {
        PushBackend backend = new PushBackend();
        // The registration request goes to port 8089, so the backend must be listening before any
        // purchase; it is stopped in finally so the next test can bind the same port.
        backend.start(8089);
        // Kept so the exit guard installed below can be removed whether the test passes or fails.
        SecurityManager before = System.getSecurityManager();
        try {
            ActivityController<TogethBrother> controller = Robolectric.buildActivity(TogethBrother.class).setup();
            TogethBrother screen = controller.get();
            idle(); // billing initialized
            screen.findViewById(R.id.buy).performClick();
            idle();
            assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
            assertFalse(helper.isPremium(app));
            controller.pause().resume(); // the purchase sheet, or another app, pauses the screen

            BillingProcessor.payNextPurchase();
            screen.findViewById(R.id.buy).performClick();
            idle();
            assertTrue(prefs().getBoolean("isPurchased", false));
            String stored = prefs().getString("purchaseInfo", "");
            // The decoded value must begin with the uid, then "remove_ads", then
            // "PurchasedSuccessfully", each followed by a bar, with more fields after the last
            // bar.
            assertTrue(helper.decode(stored, "DEFAULT").startsWith(helper.getUid(app) + "|remove_ads|PurchasedSuccessfully|"));
            assertTrue(helper.isPremium(app));
            // Registration is posted asynchronously, so the test polls until a body arrives whose
            // billing field is exactly the encoded string stored in the preferences.
            waitFor(() -> { try { return bodyWith(backend, "billing", stored) != null; } catch (Exception e) { return false; } });
            assertNotNull("registered again with the purchase", bodyWith(backend, "billing", stored));

            // After a successful purchase, the most recent dialog is the restart prompt.
            Dialog restart = ShadowDialog.getLatestDialog();
            assertTrue(restart.isShowing());
            // The restart button ends the process with System.exit. A manager that permits
            // everything except exit turns that call into a SecurityException, so the JVM running
            // the tests survives, and the empty checkPermission lets the manager be installed and
            // removed again.
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(Permission p) { }
                @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            });
            try {
                restart.findViewById(R.id.operseElder).performClick();
                fail("the process exits");
            } catch (SecurityException expected) {
                // Restored at once so the remaining steps run without the exit guard; the finally
                // block restores it again if anything failed first.
                System.setSecurityManager(before);
            }
            // Before exiting, the restart scheduled an alarm; its PendingIntent must relaunch
            // JerobHorns.
            PendingIntent relaunch = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
            assertEquals(JerobHorns.class.getName(), shadowOf(relaunch).getSavedIntent().getComponent().getClassName());
        } finally {
            System.setSecurityManager(before);
            backend.stop();
        }
    }

    /**
     * The manage link must open the store's subscription page with the remove_ads sku and this
     * package name as query parameters.
     */
    @Test
    public void manageLinkOpensTheStoreSubscriptions() {
        TogethBrother screen = start(TogethBrother.class, new Intent(app, TogethBrother.class));
        screen.findViewById(R.id.dorderSecur).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=remove_ads&package=bible.reading",
                nextStarted().getDataString());
    }

    @Test
    public void storeAndVideoPagesLoadWithTheirTitles() {
        for (String[] page : new String[][]{{"str", "Store"}, {"vid", "Videos"}}) {
            // openFeature only starts the screen; replaying the Intent it started passes the same
            // whoUrl extra to the new FilledBlessin.
            helper.openFeature(app, page[0]);
            FilledBlessin screen = start(FilledBlessin.class, nextStarted());
            assertEquals("http://localhost:8089/" + page[0] + "/", shadowOf((WebView) screen.findViewById(R.id.ahandleSackclo)).getLastLoadedUrl());
            assertEquals(page[1], ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.echristHouseh)).getText().toString());
        }
        WebView web = start(FilledBlessin.class, new Intent(app, FilledBlessin.class).putExtra("whoUrl", "str")).findViewById(R.id.ahandleSackclo);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Error -2 arrives before the page finishes, and the finish that follows must leave the
        // WebView invisible rather than showing the error page.
        client.onReceivedError(web, -2, "offline", "http://localhost:8089/str/");
        client.onPageFinished(web, "http://localhost:8089/str/");
        assertEquals(View.INVISIBLE, web.getVisibility());
        client.onPageStarted(web, "http://localhost:8089/str/", null); // the user follows a link that loads
        client.onPageFinished(web, "http://localhost:8089/str/");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * With no active network the page is never loaded and "No connection" is shown. Links with
     * mailto, tel, sms and map schemes are handled as Intents (true), while http links stay in the
     * WebView (false).
     */
    @Test
    public void webPageOfflineShowsTheMessageAndLinksStartTheirIntents() {
        // A null active network is what the screen treats as being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FilledBlessin offline = start(FilledBlessin.class, new Intent(app, FilledBlessin.class).putExtra("whoUrl", "str"));
        WebView web = offline.findViewById(R.id.ahandleSackclo);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(hasText(offline.getWindow().getDecorView(), "No connection"));

        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.org?subject=Hi&body=Text"));
        // The mail link is started through a chooser, so the real ACTION_SEND Intent travels in
        // EXTRA_INTENT. Its address comes from the part before "?" and its subject from the
        // subject query parameter.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@b.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:123"));
        assertEquals("sms:123", nextStarted().getDataString());
        // A map link is rewritten into a maps query URL, so "map:Jerusalem" becomes q=Jerusalem.
        assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
        assertEquals("http://maps.google.com/maps?q=Jerusalem", nextStarted().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8089/str/x"));
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals text; partial
     * matches do not count.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Builds the data map that PushMessagingService reads and delivers it to a freshly created
     * service instance. BigImg is added only when given, so the other pushes carry no picture key
     * at all.
     */
    private static void push(String title, String link, String extra, String bigImg) {
        Map<String, String> data = new HashMap<>();
        data.put("Title", title);
        data.put("Description", "A <b>message</b>");
        data.put("Link", link);
        data.put("Extra", extra);
        if (bigImg != null) data.put("BigImg", bigImg);
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushWithBigPicturePostsTheNotificationWhoseTapShowsTheMessage() throws Exception {
        // A small PNG served over HTTP, so the service downloads and decodes a real picture.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // Port 0 lets the OS pick a free port, which is read back from getAddress when building
        // the BigImg URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/big.png", x -> { x.sendResponseHeaders(200, png.length); x.getResponseBody().write(png); x.close(); });
        images.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            push("Good news", "", "", "http://localhost:" + images.getAddress().getPort() + "/big.png");
            // The picture is fetched off the main thread, so the test polls until notification
            // 853198 is posted, and only then stops the server.
            waitFor(() -> shadowOf(nm).getNotification(853198) != null);
        } finally {
            images.stop(0);
        }
        Notification n = shadowOf(nm).getNotification(853198);
        assertEquals("Good news", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("big picture", n.extras.get(Notification.EXTRA_PICTURE));
        // Sending the content intent records the Intent it starts, which must target
        // MessageActivity. Starting that activity with the recorded Intent shows the push title as
        // the first child of its content view.
        n.contentIntent.send();
        Intent tap = nextStarted();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        MessageActivity shown = start(MessageActivity.class, tap);
        assertEquals("Good news", ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    /**
     * The push Title acts as a command. "ALA" stores the default 8:00 time and sets one alarm;
     * "FOR" reschedules the daily alarm to PropheApxnj; "URI" opens the page screen with Link as
     * whoUrl; "WEB" opens Link as data. Any other title posts a notification, but only when Extra
     * is set.
     */
    @Test
    public void pushTitlesResetAlarmsRescheduleOpenPagesOrPostNotifications() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        push("ALA", "", "", null);
        assertEquals("8:00", defaults.getString("verTime", null));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        defaults.edit().putString("verTime", "7:30").commit();
        // Cleared so the next alarm read back is the one that "FOR" scheduled with the stored
        // 7:30.
        shadowOf(am).getScheduledAlarms().clear();
        push("FOR", "", "", null);
        Intent daily = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("bible.reading.sftbrsoeve.PropheApxnj", daily.getComponent().getClassName());

        push("URI", "vid", "", null);
        assertEquals("vid", nextStarted().getStringExtra("whoUrl"));
        push("WEB", "https://example.org/page", "", null);
        assertEquals("https://example.org/page", nextStarted().getDataString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("News", "https://example.org/news", "", null);
        // With a daily time stored and an empty Extra, nothing is posted. With Extra "1" the
        // notification is posted, and tapping it opens the Link.
        assertNull("a daily verse time is set and no Extra is given", shadowOf(nm).getNotification(853198));
        push("News", "https://example.org/news", "1", null);
        shadowOf(nm).getNotification(853198).contentIntent.send();
        assertEquals("https://example.org/news", nextStarted().getDataString());
    }

    @Test
    public void registeringSendsTheStoredTokenAndEveryDeviceFieldToTheBackend() throws Exception {
        PushBackend backend = new PushBackend();
        backend.start(8089);
        try {
            // Removing the stored token makes initialize fetch and register it again instead of
            // skipping registration.
            prefs().edit().remove("registration_id").commit();
            helper.initialize(app);
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // Registration runs in the background; the test polls until a body carries the current
            // token as gcm_regid.
            waitFor(() -> { try { return bodyWith(backend, "gcm_regid", token) != null; } catch (Exception e) { return false; } });
            assertEquals(token, prefs().getString("registration_id", null));
            JSONObject body = bodyWith(backend, "gcm_regid", token);
            Set<String> keys = new TreeSet<>();
            body.keys().forEachRemaining(keys::add);
            // Comparing sorted sets makes the check independent of field order, while any missing
            // or extra field still fails it.
            assertEquals(new TreeSet<>(Set.of("gcm_regid", "name", "package", "version", "language", "country", "ver_code", "ver_name",
                    "source", "billing", "fb", "tw", "ig", "wa", "ch", "ads", "uid", "ref", "debug", "emulator")), keys);
            assertEquals("bible.reading", body.getString("package"));
            assertEquals(helper.getUid(app), body.getString("uid"));
        } finally {
            backend.stop();
        }
    }

    /**
     * Returns the names of events logged from index from onward. The logs keep growing across
     * passes, so callers pass the size they recorded before acting.
     */
    private static List<String> names(List<Map.Entry<String, Bundle>> events, int from) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Bundle> e : events.subList(from, events.size())) out.add(e.getKey());
        return out;
    }

    /**
     * Each pass stores the analytics switch, opens the subscription screen and taps buy unpaid.
     * screen_view must be logged in both passes, but "Subscription" must reach Firebase and
     * Facebook only in the enabled pass.
     */
    @Test
    public void analyticsStartsWithTheAppAndLogsEventsOnlyWhileEnabled() {
        for (boolean enabled : new boolean[]{true, false}) {
            prefs().edit().putBoolean("analytics", enabled).commit();
            int firebase = FirebaseAnalytics.getLoggedEvents().size(), facebook = AppEventsLogger.getLoggedEvents().size();
            start(TogethBrother.class, new Intent(app, TogethBrother.class)).findViewById(R.id.buy).performClick();
            idle(); // the unpaid answer logs a "Subscription" event
            List<String> firebaseNew = names(FirebaseAnalytics.getLoggedEvents(), firebase);
            assertTrue("screen views are sent whatever the setting", firebaseNew.contains("screen_view"));
            assertEquals(enabled, firebaseNew.contains("Subscription"));
            assertEquals(enabled, names(AppEventsLogger.getLoggedEvents(), facebook).contains("Subscription"));
        }
    }
}
