/* Stand-in for the Yandex Mobile Ads SDK (not served here): a full-screen ad; show() only reports onAdShown to its event listener. */
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public class RewardedAd {
    private RewardedAdEventListener listener;

    public RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            // No ad appears; onRewarded and onAdDismissed never follow.
            listener.onAdShown();
        }
    }
}
