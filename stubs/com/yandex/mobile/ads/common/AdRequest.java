/* Stand-in for the Yandex Mobile Ads SDK (not served here): banner request, a plain value object. */
package com.yandex.mobile.ads.common;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
