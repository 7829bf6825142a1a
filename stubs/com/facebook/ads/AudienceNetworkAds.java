// Stand-in for Facebook Audience Network AudienceNetworkAds: initialization entry point; there is nothing to start here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing in this stub, while the SDK initializes Audience Network here.
     */
    public static void initialize(Context context) { }
}
