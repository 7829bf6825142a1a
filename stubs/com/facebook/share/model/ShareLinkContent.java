// Stand-in for Facebook ShareLinkContent and its Builder: a link with a quote.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final String quote;

    ShareLinkContent(Builder b) { super(b.contentUrl); quote = b.quote; }

    public String getQuote() { return quote; }

    public static class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri url) { contentUrl = url; return this; }

        public Builder setQuote(String q) { quote = q; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
