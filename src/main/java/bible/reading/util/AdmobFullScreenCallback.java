package bible.reading.util;

import bible.reading.DeliveMoved;

import c3.j_2;

/**
 * Full-screen callbacks keep DeliveMoved.adsEnabled and the stored ad in step with what the user
 * did.
 */
class AdmobFullScreenCallback extends j_2 {
    final AdmobLoadCallback loadCallback;

    AdmobFullScreenCallback(AdmobLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void a() {
        loadCallback.manager.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Clicked");

        DeliveMoved.adsEnabled = false;
    }

    @Override
    public void b() {
        // Dropping the ad means showAd shows nothing until another load succeeds.
        loadCallback.manager.interstitialAd = null;
        loadCallback.manager.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Closed");
        DeliveMoved.adsEnabled = false;
    }

    @Override
    public void c(c3.a_2 adError) {
        loadCallback.manager.interstitialAd = null;
        // Same retry counter and limit as the load callback, so failures on both paths share one
        // budget.
        if (++DeliveMoved.chapterIndex <= 3) {
            loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.manager.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Failed: " + adError);

    }

    @Override
    public void e() {

    }
}
