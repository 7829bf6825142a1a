// Stand-in for Facebook Audience Network AudienceNetworkAds: initialization entry point.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) { initialized = context != null; }
}
