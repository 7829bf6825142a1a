// Stand-in for Facebook Audience Network AdOptionsView: the AdChoices icon area of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) { super(context); }

    public AdOptionsView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Empty in this stub, while the SDK view recolours its AdChoices icon.
     */
    public void setIconColor(int color) { }

    public void setSingleIcon(boolean single) { }

    public void setIconSizeDp(int dp) {
        int px = Math.round(dp * getResources().getDisplayMetrics().density);
        setMinimumWidth(px);
        setMinimumHeight(px);
    }
}
