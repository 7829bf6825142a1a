// Stand-in for Facebook ShareLinkContent and its Builder: a link with a quote; only the quote is kept.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final String quote;

    ShareLinkContent(Builder b) { quote = b.quote; }

    public String getQuote() { return quote; }

    public static class Builder {
        private String quote;

        /**
         * The URL is dropped in this stub, while the SDK's content keeps it.
         */
        public Builder setContentUrl(Uri url) { return this; }

        public Builder setQuote(String q) { quote = q; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
