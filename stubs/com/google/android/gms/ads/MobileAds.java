// Stand-in for Google Mobile Ads MobileAds: initialization entry point.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) { initialized = context != null; }
}
