/*
 * Loads and shows Facebook Audience Network interstitials through one enum instance. loadAd builds
 * a fresh ad whose listener keeps DeliveMoved.facebookAdLoaded and the retry counter current.
 * showAd displays that ad when the SDK reports it loaded.
 */
package bible.reading.util;

import android.content.Context;

import bible.reading.DeliveMoved;
import bible.reading.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum FacebookInterstitialManager {

    INSTANCE();

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    public InterstitialAd interstitialAd;
    private final AppHelper prefs=AppHelper.INSTANCE;

    /**
     * Unlike AdmobInterstitialManager.showAd, this returns true for premium users as if an ad had
     * been shown. Other users get true only when the SDK accepts show().
     */
    public boolean showAd(Context context) {
        boolean adShown = false;
        if (prefs.isPremium(context)) {
            prefs.setPremiumToken(context, "");
            adShown = true;
        } else {
            if (interstitialAd != null
                    && interstitialAd.isAdLoaded()){
                if (interstitialAd.show()) {
                    adShown = true;
                }
            }
        }
        return adShown;
    }


    public void loadAd(final Context context) {
        // Each call replaces interstitialAd, so an ad loaded earlier is no longer reachable from
        // showAd.
        interstitialAd = new InterstitialAd( context, context.getResources().getString(R.string.pjmyprMultitu));
        // Set listeners for the interstitial ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad ) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad ) {
                // Interstitial dismissed callback
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                // The flag is cleared here, but no new ad is requested.
                DeliveMoved.facebookAdLoaded = false;

            }

            @Override
            public void onError( Ad ad,AdError adError) {
                // Pre-increment with < 3: starting from 0, only the first two errors trigger a
                // reload, one fewer than the AdMob callbacks allow.
                if (++DeliveMoved.facebookRetryCount < 3) {
                    loadAd(context);
                }
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad ) {
                // Interstitial ad is loaded and ready to be displayed
                DeliveMoved.facebookAdLoaded = true;

            }

            @Override
            public void onAdClicked( Ad ad) {
                // Ad clicked callback

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                DeliveMoved.facebookAdLoaded = false;


            }

            @Override
            public void onLoggingImpression( Ad ad ) {
                // Ad impression logged callback
            }
        };

        // Loading is asynchronous, and the listener above receives the outcome.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
