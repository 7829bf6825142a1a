// Stand-in for Google Mobile Ads MobileAds: initialization entry point; there is nothing to start here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing in this stub, while the SDK initializes itself here.
     */
    public static void initialize(Context context) { }
}
