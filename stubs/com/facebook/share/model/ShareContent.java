// Stand-in for Facebook ShareContent: the base of content given to a share dialog.
package com.facebook.share.model;

public abstract class ShareContent {
}
