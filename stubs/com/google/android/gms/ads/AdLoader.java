// Stand-in for Google Mobile Ads AdLoader: native ad loads answer "no fill" unless a test asks otherwise.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) { this.builder = builder; }

    /**
     * Request, ad unit and native options are ignored here, while the SDK uses them to fetch an ad
     * over the network.
     */
    public void loadAd(AdRequest request) {
        boolean fill = MobileAdsStandIn.takeFill();
        MobileAdsStandIn.post(() -> {
            if (fill && builder.nativeListener != null) {
                builder.nativeListener.onNativeAdLoaded(new NativeAd());
                if (builder.adListener != null) builder.adListener.onAdLoaded();
            } else if (builder.adListener != null) {
                builder.adListener.onAdFailedToLoad(MobileAdsStandIn.noFill());
            }
        });
    }

    public static class Builder {
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        NativeAdOptions options;
        AdListener adListener;

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { nativeListener = l; return this; }

        public Builder withNativeAdOptions(NativeAdOptions o) { options = o; return this; }

        public Builder withAdListener(AdListener l) { adListener = l; return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
