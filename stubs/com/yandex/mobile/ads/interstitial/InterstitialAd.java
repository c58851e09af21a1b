/* Stand-in for the Yandex Mobile Ads SDK (not served here): a full-screen ad; show() only reports onAdShown to its event listener. */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public class InterstitialAd {
    private InterstitialAdEventListener listener;

    public InterstitialAd() {
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            // No ad appears; onAdDismissed never follows here.
            listener.onAdShown();
        }
    }
}
