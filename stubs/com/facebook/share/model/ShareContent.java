// Stand-in for Facebook ShareContent: the base of content given to a share dialog.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;

    ShareContent(Uri contentUrl) { this.contentUrl = contentUrl; }
}
