/* Stand-in for the Yandex Mobile Ads SDK (not served here): a full-screen ad; show() only reports onAdShown to its event listener. */
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;

public class AppOpenAd {
    private AppOpenAdEventListener listener;

    public AppOpenAd() {
    }

    public void setAdEventListener(AppOpenAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            // No ad appears; onAdDismissed never follows here.
            listener.onAdShown();
        }
    }
}
