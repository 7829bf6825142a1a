// Ads: the app-open ad, the launcher's interstitials, the reader's and the verse screen's banner chains, and their settings.
package bible.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import bible.reading.conficovert.AccordiShould;
import bible.reading.conficovert.JerobHorns;
import bible.reading.util.AppHelper;
import bible.reading.verse.VerseShareActivity;
import com.facebook.ads.AudienceNetworkStandIn;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test drives the launcher, reader or verse screen under Robolectric and decides whether the
 * next ad load fills. It then advances the main looper and checks the logged Firebase events, the
 * next started activity or the ad views. Settings go through store, so the static provider flags
 * in DeliveMoved follow them at once.
 */
public class AdsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The web page a screen loads when every ad in its chain has failed.
     */
    private static final String BANNER = "http://localhost:8089/a/bible.reading.banner.html";

    /**
     * Runs the main looper's tasks that fall due within the given time, so delayed ad callbacks
     * and waits happen without real sleeping.
     */
    private static void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Labels of the events Firebase got under the given name since the index. */
    private static List<String> events(int from, String name) {
        // from is a list size taken earlier, so only events of the current step are counted. Each
        // event becomes "Action Label", such as "Interstitial Closed".
        List<String> out = new ArrayList<>();
        List<Map.Entry<String, Bundle>> all = FirebaseAnalytics.getLoggedEvents();
        for (Map.Entry<String, Bundle> e : all.subList(from, all.size()))
            if (e.getKey().equals(name)) out.add(e.getValue().getString("Action") + " " + e.getValue().getString("Label"));
        return out;
    }

    private void store(String key, int value) {
        AppHelper.INSTANCE.getPreferences(app).edit().putInt(key, value).commit();
        // loadSettings rereads the preferences, so the static flags reflect the new value before
        // the next step.
        AppHelper.INSTANCE.loadSettings(app);
    }

    @Test
    public void appOpenAdShowsAtLaunchAndNoneAfterAScreenHasPaused() throws Exception {
        // One process has one application: drop the observers earlier tests' applications left.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The registry keeps its observers in a private field reached by reflection; every
        // observer except the current application is removed.
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<Object> old = new ArrayList<>();
        for (Object e : (Iterable<?>) map.get(process)) if (((Map.Entry<?, ?>) e).getKey() != app) old.add(((Map.Entry<?, ?>) e).getKey());
        old.forEach(o -> process.removeObserver((LifecycleObserver) o));
        // Runs the lifecycle-process initializer again so that process foreground and background
        // events reach the current application.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "bible.reading.lifecycle-process");

        store("numRun", 1);
        store("fan", 0);
        store("admob", 0); // no interstitial network: the app-open ad is the launcher's path
        // The test reads adFree becoming true as the sign that the app-open ad showed, so it
        // starts false.
        DeliveMoved.adFree = false;
        MobileAdsStandIn.fillNextLoad();
        ActivityController<JerobHorns> launch = Robolectric.buildActivity(JerobHorns.class).setup();
        ActivityController<JerobHorns> again = null;
        try {
            idle(400);
            // null means the launcher has not moved on while the ad is still loading.
            assertNull("it waits for the ad", nextStarted());
            MobileAdsStandIn.fillNextLoad(); // for the load that follows the close
            idle(200);
            assertTrue("the app-open ad is shown at launch", DeliveMoved.adFree);
            assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
            launch.pause().stop().destroy();
            // After every screen has stopped and the time has passed, a new app-open ad is
            // expected to be loaded for the next start.
            idle(1000); // the process goes to the background
            assertTrue(((DeliveMoved) app).isSplashAdAvailable());

            DeliveMoved.adFree = false;
            again = Robolectric.buildActivity(JerobHorns.class).setup(); // the app is opened again
            // With an ad already loaded, the launcher goes home at once instead of waiting.
            assertEquals("no wait", HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
            idle(1000);
            assertFalse("a screen has paused, so none shows on return", DeliveMoved.adFree);
        } finally { // the process goes back to the background for the next tests
            if (again != null) again.pause().stop().destroy();
            idle(1000);
        }
    }

    @Test
    public void launcherShowsTheAllowedInterstitialBeforeGoingHome() {
        // Both networks are allowed here and Facebook's next load fills, so only a Facebook
        // interstitial close is logged before home starts.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("numRun", 1).commit();
        int from = FirebaseAnalytics.getLoggedEvents().size();
        AudienceNetworkStandIn.fillNextLoad();
        start(JerobHorns.class, new Intent(app, JerobHorns.class));
        idle(400);
        assertNull("it waits for the ad", nextStarted());
        idle(1000);
        assertEquals(List.of("Interstitial Closed"), events(from, "Facebook_Ads"));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With Facebook switched off, the AdMob interstitial takes its place, with a longer idle
        // to let it load and close.
        store("fan", 0);
        MobileAdsStandIn.fillNextLoad();
        start(JerobHorns.class, new Intent(app, JerobHorns.class));
        idle(1500);
        assertTrue(events(from, "Admob").contains("Interstitial Closed"));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void readerFallsThroughTheChainToTheWebBanner() throws Exception {
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(1); // the stored mode, so no screen is recreated
        idle(100);
        int from = FirebaseAnalytics.getLoggedEvents().size();
        // Opens Genesis chapter 1 as book 1, verse 1, two chapters, mode 0. The reader is then
        // built from the Intent that call started.
        AppHelper.INSTANCE.openChapter(app, "Genesis", 1, 1, 1, 2, 0);
        AccordiShould reader = start(AccordiShould.class, nextStarted());
        waitFor(() -> shadowOf((WebView) reader.findViewById(R.id.jeglonMeshele)).getLastLoadedUrl() != null);
        assertEquals(BANNER, shadowOf((WebView) reader.findViewById(R.id.jeglonMeshele)).getLastLoadedUrl());
        List<String> fails = new ArrayList<>(events(from, "Facebook"));
        fails.addAll(events(from, "Admob"));
        fails.removeIf(e -> !e.startsWith("Native Error") && !e.startsWith("Banner Error"));
        // No load fills, so every Facebook and AdMob native and banner request in the chain fails
        // before the web banner loads.
        assertEquals("six no-fill answers", 6, fails.size());

        // With one Facebook load filled, the chain stops at that ad: the ad box gets exactly one
        // child and the web view loads nothing.
        AudienceNetworkStandIn.fillNextLoad();
        AppHelper.INSTANCE.openChapter(app, "Genesis", 1, 1, 1, 2, 0);
        AccordiShould paid = start(AccordiShould.class, nextStarted());
        waitFor(() -> ((ViewGroup) paid.findViewById(R.id.ebaptizAsije)).getChildCount() > 0);
        assertEquals(1, ((ViewGroup) paid.findViewById(R.id.ebaptizAsije)).getChildCount());
        assertNull(shadowOf((WebView) paid.findViewById(R.id.jeglonMeshele)).getLastLoadedUrl());
    }

    private Intent verseImage() {
        return new Intent(app, VerseShareActivity.class).putExtra("ChapQuant", 2).putExtra("v_text", "In the beginning")
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1).putExtra("from", "verse");
    }

    @Test
    public void verseScreenFallsThroughToTheWebBannerOrShowsTheLoadedAd() throws Exception {
        // Nothing fills, so the verse screen also falls through to the web banner.
        VerseShareActivity verse = start(VerseShareActivity.class, verseImage());
        waitFor(() -> shadowOf((WebView) verse.findViewById(R.id.kspottedMustard)).getLastLoadedUrl() != null);
        assertEquals(BANNER, shadowOf((WebView) verse.findViewById(R.id.kspottedMustard)).getLastLoadedUrl());

        store("fan", 0); // AdMob native comes first when Facebook is not allowed
        MobileAdsStandIn.fillNextLoad();
        VerseShareActivity shown = start(VerseShareActivity.class, verseImage());
        ViewGroup box = shown.findViewById(R.id.wgzsqRuckw);
        // Waits until the ad box's first child is a NativeAdView, then checks it once more.
        waitFor(() -> box.getChildCount() > 0 && box.getChildAt(0) instanceof NativeAdView);
        assertTrue(box.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void providerFlagsFollowTheStoredSettingsAndThePurchase() {
        assertTrue(DeliveMoved.admobEnabled && DeliveMoved.facebookAdsEnabled); // both allowed by default
        store("admob", 0);
        assertFalse(DeliveMoved.admobEnabled);
        assertTrue(DeliveMoved.facebookAdsEnabled);
        store("admob", 1);
        // subscribe records the purchase. After loadSettings, both provider flags are off even
        // though admob is stored as 1.
        subscribe();
        AppHelper.INSTANCE.loadSettings(app); // as the restart after the purchase does
        assertFalse(DeliveMoved.admobEnabled || DeliveMoved.facebookAdsEnabled);
        // a paid user goes on at once, with no ad wait
        store("numRun", 1);
        // Drains any Intents started earlier, so the next check sees the launcher's own.
        while (nextStarted() != null) { }
        start(JerobHorns.class, new Intent(app, JerobHorns.class));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
