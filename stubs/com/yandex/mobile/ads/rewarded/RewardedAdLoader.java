/* Stand-in for the Yandex Mobile Ads SDK (not served here): every load fails since no ad network is reachable. */
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class RewardedAdLoader {
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration adRequestConfiguration) {
        if (listener != null) {
            // Called synchronously inside loadAd; the SDK reports later, asynchronously.
            listener.onAdFailedToLoad(new AdRequestError("no ad network is reachable"));
        }
    }
}
