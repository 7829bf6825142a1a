// Stand-in helper (not in the real SDK): Google Mobile Ads loads answer "no fill" unless a test calls fillNextLoad().
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class MobileAdsStandIn {
    private static boolean fill;

    public static synchronized void fillNextLoad() { fill = true; }

    public static synchronized boolean takeFill() { boolean f = fill; fill = false; return f; }

    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static LoadAdError noFill() { return new LoadAdError(3, "No fill.", "com.google.android.gms.ads"); }

    public static void show(FullScreenContentCallback callback) {
        if (callback == null) return;
        callback.onAdShowedFullScreenContent();
        post(callback::onAdDismissedFullScreenContent);
    }
}
