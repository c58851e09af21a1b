/* Stand-in for the Yandex Mobile Ads SDK (not served here): initialization completes at once, no network. */
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        if (listener != null) {
            // Runs synchronously, unlike the SDK.
            listener.onInitializationCompleted();
        }
    }
}
