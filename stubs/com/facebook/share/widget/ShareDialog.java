// Stand-in for Facebook ShareDialog: keeps the content it was shown (getShownContent() for tests).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static final List<ShareContent> shown = new ArrayList<>();
    public ShareDialog(Activity activity) {}

    public void show(ShareContent content) {
        // Nothing is displayed here, while the SDK opens the share dialog.
        synchronized (shown) { shown.add(content); }
    }

    public static List<ShareContent> getShownContent() {
        synchronized (shown) { return new ArrayList<>(shown); }
    }
}
