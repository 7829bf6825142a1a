/*
 * Reacts to full-screen events of a loaded AdMob interstitial. It reaches the manager, context and
 * ad unit id through the AdmobLoadCallback that installed it. A click or a dismiss clears the
 * ready flag. A dismiss or a failure to show drops the stored ad, so showAd cannot display it
 * again.
 */
package bible.reading.util;

import bible.reading.DeliveMoved;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Full-screen callbacks keep DeliveMoved.admobAdReady and the stored ad in step with what the user
 * did.
 */
class AdmobFullScreenCallback extends FullScreenContentCallback {
    final AdmobLoadCallback loadCallback;

    AdmobFullScreenCallback(AdmobLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdClicked() {
        loadCallback.manager.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Clicked");

        DeliveMoved.admobAdReady = false;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Closed");
        DeliveMoved.admobAdReady = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
        loadCallback.manager.interstitialAd = null;
        // This counter is shared with load failures. Starting from 0, the first three failures
        // each request a fresh ad, and the fourth and later ones are only logged.
        if (++DeliveMoved.admobRetryCount <= 3) {
            loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.manager.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Failed: " + adError);

    }

    @Override
    public void onAdShowedFullScreenContent() {

    }
}
