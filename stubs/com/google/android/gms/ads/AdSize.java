// Stand-in for Google Mobile Ads AdSize: banner width and height in dp (-1 full width, -2 auto height).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width, height;

    public AdSize(int width, int height) { this.width = width; this.height = height; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Here the height is width / 8 held to 50–90 (320 gives 50), unlike the SDK, whose height
        // also depends on the screen.
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }
}
