// Stand-in for Google Mobile Ads InterstitialAd: loads answer "no fill" unless a test asks otherwise; show() reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAdsStandIn;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback cb) {
        boolean fill = MobileAdsStandIn.takeFill();
        MobileAdsStandIn.post(() -> {
            if (fill) cb.onAdLoaded(new InterstitialAd()); else cb.onAdFailedToLoad(MobileAdsStandIn.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

    /**
     * Shows nothing: dismissal comes on the next main-loop turn rather than when a user closes the
     * ad as in the SDK.
     */
    public void show(Activity activity) { MobileAdsStandIn.show(callback); }
}
