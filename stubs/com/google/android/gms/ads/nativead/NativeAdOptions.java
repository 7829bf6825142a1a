// Stand-in for Google Mobile Ads NativeAdOptions and its Builder.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    final VideoOptions videoOptions;

    NativeAdOptions(VideoOptions videoOptions) { this.videoOptions = videoOptions; }

    /**
     * Only video options here, while the SDK also offers AdChoices placement.
     */
    public static class Builder {
        private VideoOptions videoOptions;

        public Builder setVideoOptions(VideoOptions options) { videoOptions = options; return this; }

        public NativeAdOptions build() { return new NativeAdOptions(videoOptions); }
    }
}
