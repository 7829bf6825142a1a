// Stand-in for Google Mobile Ads AdRequest and its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    final int httpTimeoutMillis;

    AdRequest(int httpTimeoutMillis) { this.httpTimeoutMillis = httpTimeoutMillis; }

    public static class Builder {
        private int httpTimeoutMillis = 60000;

        public Builder setHttpTimeoutMillis(int millis) { httpTimeoutMillis = millis; return this; }

        public AdRequest build() { return new AdRequest(httpTimeoutMillis); }
    }
}
