/*
 * Holds the single AdmobInterstitialManager, which requests AdMob interstitials and shows the
 * loaded one. AdmobLoadCallback and AdmobFullScreenCallback write interstitialAd as ads load,
 * close or fail to show.
 */
package bible.reading.util;

import android.content.Context;

import bible.reading.DeliveMoved;

public enum AdmobInterstitialManager {

    INSTANCE();
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    private boolean adShown;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper prefs=AppHelper.INSTANCE;

    /**
     * Each call starts an asynchronous load. The result arrives in a new AdmobLoadCallback that
     * keeps this context and unit id, so a failure can reload with the same arguments.
     */
    public void loadAd(Context context, String interstitialId) {

        com.google.android.gms.ads.interstitial.InterstitialAd.load(context,interstitialId,
                new com.google.android.gms.ads.AdRequest.Builder().build(), new AdmobLoadCallback(this, context, interstitialId));
    }

    /**
     * Premium users get no ad. For others, the ad is shown only when interstitialAd is set and
     * DeliveMoved.admobAdReady is true, and the callbacks keep both of these current.
     */
    public synchronized boolean showAd(Context context, androidx.appcompat.app.AppCompatActivity activity) {
        if (prefs.isPremium(context)) {
            prefs.setPremiumToken(context, "");
        } else {
            // admobAdReady is set true when an ad loads and false once it is clicked or closed.
            if (interstitialAd != null && DeliveMoved.admobAdReady) {
                adShown = true;
                interstitialAd.show(activity);
            }
        }
        return adShown;
    }

}
