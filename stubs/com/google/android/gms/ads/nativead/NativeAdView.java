// Stand-in for Google Mobile Ads NativeAdView: the layout root that holds a native ad's asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHeadlineView(View v) { headlineView = v; }

    public View getHeadlineView() { return headlineView; }

    public void setBodyView(View v) { bodyView = v; }

    public View getBodyView() { return bodyView; }

    public void setCallToActionView(View v) { callToActionView = v; }

    public View getCallToActionView() { return callToActionView; }

    public void setIconView(View v) { iconView = v; }

    public View getIconView() { return iconView; }

    public void setMediaView(View v) { }

    /**
     * Empty in this stub, while the SDK binds the ad to this view so that it tracks clicks and
     * impressions.
     */
    public void setNativeAd(NativeAd ad) { }
}
