// Stand-in for Facebook Audience Network NativeAdBase: loads answer "no fill" unless a test asks otherwise; a filled ad is a plain test ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private final List<View> registered = new ArrayList<>();

    NativeAdBase(Context context, String placementId) { this.placementId = placementId; }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() { return new NativeAdLoadConfigBuilder(); }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        boolean fill = AudienceNetworkStandIn.takeFill();
        AudienceNetworkStandIn.post(() -> {
            if (listener == null) return;
            loaded = fill;
            if (fill) listener.onAdLoaded(this); else listener.onError(this, AdError.NO_FILL);
        });
    }

    public String getAdvertiserName() { return loaded ? "Test ad" : null; }

    public String getAdBodyText() { return loaded ? "" : null; }

    public String getAdCallToAction() { return loaded ? "Open" : null; }

    /**
     * Registering never leads to onLoggingImpression in this stub, whereas the SDK reports an
     * impression once the registered view is shown.
     */
    void register(List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            if (v == null) continue;
            // A click only reports onAdClicked here, while the SDK also opens the ad's
            // destination.
            v.setOnClickListener(x -> { if (listener != null) listener.onAdClicked(this); });
            registered.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
    }

    @Override
    public void destroy() { unregisterView(); listener = null; loaded = false; }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener l) { listener = l; return this; }

        public NativeLoadAdConfig build() { return new NativeLoadAdConfig(listener); }
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }
}
