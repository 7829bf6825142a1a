package bible.reading;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import bible.reading.util.AnalyticsTracker;
import bible.reading.util.AppHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Core application class that serves as the application context.
 * Implements ActivityLifecycleCallbacks to track activity lifecycle events
 * and LifecycleObserver to monitor app foreground/background state.
 */
public class DeliveMoved extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static int startupTab, pageIndex, admobRetryCount, facebookRetryCount, textSize, colorTheme, blessingRetryCount, versesOpenCount;
    public static boolean dailyVerseShown, backgroundPlaying, facebookAdsEnabled, tabletLayout, fontScaled,
            offlineMode, colorImages, admobEnabled, facebookAdLoaded, audioEnabled, admobAdReady, adFree,
            splashEnabled, splashAdReady;

    public SplashAdController splashAdController;
    private int currentState;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appSettings = AppHelper.INSTANCE;
    private Activity pendingActivity;
    public static int appLaunchCount, lastOrientation;
    public static String appVersion;

    /**
     * Set in onCreate; null until the application object has been created.
     */
    private static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Retrieves the name of the currently running process by its process ID.
     *
     * @param context The application context.
     * @return The name of the currently running process.
     */
    private String getCurrentProcessName(Context context) {
        // Returns null for a null context, and the package name (the main process) when no
        // running process (or no list) has this pid.
        if (context == null) return null;

        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return context.getPackageName();
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public void showSplashAd(Activity activity, SplashAdCallback callback) {
        splashAdController.showAd(activity, callback);
    }

    public boolean isSplashAdAvailable() {
        return splashAdController.isAdAvailable();
    }

    public interface SplashAdCallback {
        void onAdDismissed();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // splashEnabled is tested first because the controller exists only if splashEnabled was
        // true at startup.
        if (splashEnabled && !splashAdController.isShowing) {
            pendingActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
        appContext = getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Only set a WebView data directory suffix for processes other than the main one
            String processName = getCurrentProcessName(this);
            // The main process keeps the default WebView directory. Any other process gets its own
            // suffix, which must be set before that process creates a WebView.
            if (!getPackageName().equals(processName))
                WebView.setDataDirectorySuffix(processName);
        }

        //Main process only
        if (getCurrentProcessName(this).equals(appContext.getPackageName())) {
            // Defaults are written before saved settings are loaded, so stored values win over
            // them.
            appSettings.setDefaults(appContext.getApplicationContext());
            appSettings.loadSettings(appContext.getApplicationContext());
        }

        //Splash ad setting, defaulting to the resource value
        splashEnabled = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                .getInt("splash", Integer.parseInt(getString(R.string.ynwaTouchin))) != 0;
        // Any nonzero stored value enables the splash ad. If nothing is stored, the resource
        // string is parsed as an int, and a non-numeric string throws.
        appSettings.initialize(getAppContext());

        //Depending on user settings show ads
        if (splashEnabled) {
            // Foreground events reach onMoveToForeground only when this observer is registered, so
            // splashAdController is set whenever that handler sees splashEnabled true.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashAdController = new SplashAdController();
        }

        //Force the overflow menu to show on devices that report a permanent menu key
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Reflection on a private framework field. Any failure is ignored and the device's
            // reported menu-key state stays.
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            // pendingActivity is cleared after each foreground event, so a started activity is
            // offered at most once.
            splashAdController.showSplashAdIfReady(pendingActivity);
            pendingActivity = null;

        }
    }

    private class SplashAdController {
        private AppOpenAd appOpenAd = null;
        private long lastLoadTime = 0;
        private final String adUnitId = appContext.getResources().getString(R.string.otiphsahParents);
        private boolean isLoading = false;
        private boolean isShowing = false;

        /**
         * splashAdReady is set as soon as the controller exists, before any ad has loaded.
         */
        public SplashAdController() {
            DeliveMoved.splashAdReady = true;
        }

        /**
         * Asynchronously creates an ad request and then loads a full-screen ad.
         */
        private void loadSplashAd(final Context context) {
            // Skips the request while one is in flight or while a fresh ad is still held, so at
            // most one load runs at a time.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.setHttpTimeoutMillis(10000);
            AdRequest adRequest = adRequestBuilder.build();

            // Load an ad using AdRequest.
            AppOpenAd.load(context, adUnitId, adRequest, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoading = false;
                    // Starts the freshness window checked by isFresh.
                    lastLoadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    analytics.logEvent(context, "Admob", "Splash", "Error: " + loadAdError.getMessage());
                    isLoading = false;
                }
            });
        }

        private void showSplashAdIfReady(Activity activity) {
            showAd(activity, new SplashAdCallback() {
                @Override
                public void onAdDismissed() {
                    // Do nothing
                }
            });
        }

        /**
         * Shows the ad if it is available; otherwise start a new ad load request.
         *
         * @param activity         the activity that shows the ad
         * @param onShowAdComplete the callback function that handles the end of ad playback
         */
        private void showAd(Activity activity, final SplashAdCallback onShowAdComplete) {
            // While an ad is on screen, a second call returns without invoking its callback.
            if (isShowing) {
                return;
            }
            // If the ad hasn't finished loading, do not show the ad
            if (!isAdAvailable()) {
                // With no usable ad, the caller continues at once, and a load starts for the next
                // foreground event.
                onShowAdComplete.onAdDismissed();
                loadSplashAd(activity);
                return;
            }

            // Listeners are attached before showing so the dismissal and failure paths are in
            // place.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    adFree = true;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Free memory
                    appOpenAd = null;
                    // The ad is cleared before reloading so isAdAvailable is false and
                    // loadSplashAd does not return early.
                    isShowing = false;
                    onShowAdComplete.onAdDismissed();
                    loadSplashAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Free memory
                    appOpenAd = null;
                    // Same reset as on dismissal, so a failed show still lets the caller continue
                    // and triggers a fresh load.
                    isShowing = false;
                    onShowAdComplete.onAdDismissed();
                    loadSplashAd(activity);
                    analytics.logEvent(appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
                }

            });
            // Set before showing so re-entrant calls during the show return early.
            isShowing = true;
            appOpenAd.show(activity);
        }

        /**
         * Indicates if the advertisement is available and has not expired yet.
         *
         * @return boolean true if ad is available and not expired, otherwise false
         */
        private boolean isAdAvailable() {
            // An ad counts as available for 4 hours after it loads: 4 × 3,600,000 = 14,400,000 ms.
            return appOpenAd != null && isFresh(4);
        }

        private boolean isFresh(long expirationPeriodHours) {
            // If the system clock moves backwards, the difference goes negative and the ad stays
            // fresh.
            long dateDifference = (new Date()).getTime() - this.lastLoadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * expirationPeriodHours));
        }
    }
}
