// Stand-in for Facebook Audience Network InterstitialAd: loads answer "no fill" unless a test asks otherwise; show() reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() { return new InterstitialAdLoadConfigBuilder(); }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        boolean fill = AudienceNetworkStandIn.takeFill();
        AudienceNetworkStandIn.post(() -> {
            if (listener == null) return;
            loaded = fill;
            if (fill) listener.onAdLoaded(this); else listener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() { return loaded; }

    /**
     * No screen is shown here. Displayed is reported at once and dismissed on the next main-loop
     * turn, while the SDK opens a full-screen ad and reports dismissed only when the user closes
     * it.
     */
    public boolean show() {
        if (!loaded || listener == null) return false;
        loaded = false;
        InterstitialAdListener l = listener;
        l.onInterstitialDisplayed(this);
        AudienceNetworkStandIn.post(() -> l.onInterstitialDismissed(this));
        return true;
    }

    @Override
    public void destroy() { listener = null; loaded = false; }

    public class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener l) { listener = l; return this; }

        public InterstitialLoadAdConfig build() { return new InterstitialLoadAdConfig(listener); }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) { this.listener = listener; }
    }
}
