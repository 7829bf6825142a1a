/*
 * Receives the outcome of one interstitial load started by AdmobInterstitialManager.loadAd and
 * hands the ad, or the failure, back to that manager.
 */
package bible.reading.util;

import android.content.Context;

import bible.reading.DeliveMoved;

import com.google.android.gms.ads.LoadAdError;

class AdmobLoadCallback extends  com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback{

    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    AdmobLoadCallback(AdmobInterstitialManager manager, Context context, String interstitialId) {
        this.manager = manager;
        this.context = context;
        this.adUnitId = interstitialId;
    }
    @Override
    public void onAdFailedToLoad( LoadAdError adError) {
        manager.interstitialAd = null;
        // Uses the same counter as show failures. Starting from 0, the first three failures
        // reload, and later ones are only logged.
        if (++DeliveMoved.admobRetryCount <= 3) {
            manager.loadAd(context, adUnitId);
        }
        manager.analytics.logEvent(context,"Admob", "Interstitial", "Failed: " + adError);

    }

    @Override
    public void onAdLoaded( com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        DeliveMoved.admobAdReady = true;
        manager.interstitialAd = interstitialAd;
        // The full-screen callback gets this object, so it can reach the same manager, context and
        // unit id when it needs to reload.
        manager.interstitialAd.setFullScreenContentCallback(new AdmobFullScreenCallback(this));

    }
}
