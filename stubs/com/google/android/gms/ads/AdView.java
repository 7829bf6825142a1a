// Stand-in for Google Mobile Ads AdView: a banner view whose load answers "no fill" unless a test asks otherwise;
// size, unit, pause and resume change nothing here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdSize(AdSize size) { }

    public void setAdUnitId(String id) { }

    public void setAdListener(AdListener l) { listener = l; }

    /**
     * Nothing checks that a size and unit id were set, while the SDK throws IllegalStateException
     * when either is missing.
     */
    public void loadAd(AdRequest request) {
        boolean fill = MobileAdsStandIn.takeFill();
        MobileAdsStandIn.post(() -> {
            if (destroyed || listener == null) return;
            if (fill) listener.onAdLoaded(); else listener.onAdFailedToLoad(MobileAdsStandIn.noFill());
        });
    }

    public void destroy() { destroyed = true; listener = null; }

    public void pause() { }

    public void resume() { }
}
