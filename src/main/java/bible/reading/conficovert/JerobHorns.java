/*
 * Routes the app launch. Premium users go straight on. Otherwise a main-looper handler polls every
 * 500 ms until an interstitial or app-open ad has loaded, been shown and been closed, or until the
 * time runs out. openNext then starts either the first-run intro activity KindleSpirit, with
 * permission-state extras, or HomeActivity, and finishes this activity. The waits counter is
 * shared by both polling loops, and only one loop runs per launch. onDestroy drops any pending
 * poll, and openNext returns early once the activity is finishing, so a late callback cannot start
 * a second screen.
 */
package bible.reading.conficovert;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import bible.reading.BaseActivity;
import bible.reading.DeliveMoved;
import bible.reading.HomeActivity;
import bible.reading.R;
import bible.reading.util.AdmobInterstitialManager;
import bible.reading.util.FacebookInterstitialManager;

import pub.devrel.easypermissions.EasyPermissions;

// Launcher: an interstitial or app-open ad unless premium, then the intro on first run, else home (opening the toolbar's "Action").
public class JerobHorns extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * waits counts polls, so six polls give the 3 s limit. adShown records that an interstitial
     * was shown, and admobShown records which network's close to watch for.
     */
    private int waits;
    private boolean adShown, admobShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeliveMoved app = (DeliveMoved) getApplication();
        // Premium is checked before the ad flags, so a premium user never waits, even if a network
        // flag is still set.
        if (settingsStore.isPremium(this)) {
            openNext();
        } else if (DeliveMoved.facebookAdsEnabled || DeliveMoved.admobEnabled) {
            // Each network its settings allow loads an interstitial; the first one loaded is shown.
            if (DeliveMoved.facebookAdsEnabled) FacebookInterstitialManager.INSTANCE.loadAd(this);
            if (DeliveMoved.admobEnabled) AdmobInterstitialManager.INSTANCE.loadAd(this, getString(R.string.admob_interstitial));
            // The first check runs 500 ms after the loads are started, which gives them time to
            // complete.
            handler.postDelayed(this::waitForAd, 500);
        } else if (app.splashAdController != null && DeliveMoved.splashEnabled) {
            // The first foreground event starts the app-open load; it is awaited as the interstitials are.
            // Once any screen has paused, splash ads are off for the process.
            handler.postDelayed(this::waitForSplashAd, 500);
        } else {
            openNext();
        }
    }

    // facebookAdLoaded is true while a Facebook interstitial is loaded and not yet closed, AdMob's ad is
    // held until closed; 3 s without one goes on.
    private void waitForAd() {
        AdmobInterstitialManager admob = AdmobInterstitialManager.INSTANCE;
        // Facebook is tried first, and AdMob only when no Facebook ad is loaded on this poll. Once
        // adShown is true neither branch runs again, so at most one ad is shown per launch. If
        // showAd returns false, polling goes on as if no ad had loaded.
        if (!adShown && DeliveMoved.facebookAdLoaded) adShown = FacebookInterstitialManager.INSTANCE.showAd(this);
        else if (!adShown && DeliveMoved.admobAdReady && admob.interstitialAd != null) adShown = admobShown = admob.showAd(this, this);
        // With an AdMob ad shown, it moves on once interstitialAd becomes null. With a Facebook ad
        // shown, it moves on once facebookAdLoaded clears. With nothing shown, the sixth poll
        // gives up. waits is only incremented in that last branch, so an ad that is showing has no
        // time limit.
        if (adShown ? (admobShown ? admob.interstitialAd == null : !DeliveMoved.facebookAdLoaded) : ++waits >= 6) openNext();
        else handler.postDelayed(this::waitForAd, 500);
    }

    // The app-open ad calls back at once when none loaded within 3 s, else once it is closed.
    private void waitForSplashAd() {
        DeliveMoved app = (DeliveMoved) getApplication();
        // Whether the ad is ready or the polls have run out, showSplashAd receives openNext as its
        // callback. Navigation therefore happens only through that callback.
        if (app.isSplashAdAvailable() || ++waits >= 6) app.showSplashAd(this, this::openNext);
        else handler.postDelayed(this::waitForSplashAd, 500);
    }

    private void openNext() {
        // Stops a second navigation when a callback arrives after finish() has already been
        // called.
        if (isFinishing()) return;
        Intent next;
        // On a first run this extra is not passed on; only the later branches use it.
        String action = getIntent().getStringExtra("Action");
        // numRun counts home starts after the splash or the intro, so 0 means the intro never finished.
        if (preferences.getInt("numRun", 0) == 0) {
            boolean autostart = false;
            // Every vendor autostart screen is checked, and |= keeps the flag true once any of
            // them resolves on this device.
            for (Intent intent : settingsStore.autostartIntents)
                autostart |= getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
            // Each extra is a snapshot taken at launch. Perm_Overlay short-circuits to false below
            // API 23, because canDrawOverlays only exists from that level.
            next = new Intent(this, KindleSpirit.class)
                    .putExtra("Perm_Location", EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    .putExtra("Perm_State", EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))
                    .putExtra("Perm_Overlay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
                    .putExtra("Perm_Chinese", preferences.getInt("chinesePermission", 0) == 1)
                    .putExtra("Perm_Xiaomi", preferences.getInt("xiaomiPermission", 0) == 1)
                    .putExtra("Is_Chinese", autostart)
                    .putExtra("Is_Xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
        } else if (action != null) {
            // HomeActivity opens the screen stored in ExtraData (with the daily extras) and clears it.
            preferences.edit().putString("ExtraData", action).apply();
            // No extras are added here; HomeActivity reads the target screen from the preference
            // written just above.
            next = new Intent(this, HomeActivity.class);
        } else {
            // Ref "Splash" tells HomeActivity that it was reached straight from the launcher
            // screen.
            next = new Intent(this, HomeActivity.class).putExtra("Ref", "Splash");
        }
        startActivity(next);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return to the ad wait.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing every callback stops a queued poll from running against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
