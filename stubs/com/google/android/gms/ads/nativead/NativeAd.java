// Stand-in for Google Mobile Ads NativeAd: the ad a filled native load delivers (a plain test ad without icon).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    private String headline = "Test ad", body = "", callToAction = "Open";
    private Image icon;

    public String getHeadline() { return headline; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public Image getIcon() { return icon; }

    public void destroy() { headline = body = callToAction = null; icon = null; }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
