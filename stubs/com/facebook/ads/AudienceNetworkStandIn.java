// Stand-in helper (not in the real SDK): Audience Network loads answer "no fill" unless a test calls fillNextLoad().
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkStandIn {
    private static boolean fill;

    public static synchronized void fillNextLoad() { fill = true; }

    static synchronized boolean takeFill() { boolean f = fill; fill = false; return f; }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
