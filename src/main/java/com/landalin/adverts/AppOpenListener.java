/*
 * Handles App Open ad events and also acts as a rewarded ad load listener. When an App Open ad is
 * dismissed, it detaches itself, clears the stored ad and asks AdManager for a new one;
 * AdLoadListener then stores that ad without showing it. Rewarded load results are either stored
 * on the manager or logged.
 */
package com.landalin.adverts;

import android.util.Log;

import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

public final class AppOpenListener implements AppOpenAdEventListener , RewardedAdLoadListener {

    public final AdManager manager;

    public AppOpenListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClicked() {
        Log.e("ADFOX_APP_OPEN", "onAdClicked");
    }

    @Override
    public void onAdDismissed() {
        Log.e("ADFOX_APP_OPEN", "onAdDismissed");
        if (manager.appOpenAd != null) {
            manager.appOpenAd.setAdEventListener(null);
            manager.appOpenAd = null;
        }
        // Runs even when no ad was stored, so each dismissal starts one new load on a newly built
        // loader.
        manager.loadAppOpenAd();
    }

    @Override
    public void onAdFailedToLoad(AdRequestError adRequestError) {
        // Uses the rewarded tag because this callback belongs to RewardedAdLoadListener, not to
        // the App Open events.
        Log.e("ADFOX_REWARD", adRequestError.getDescription());
    }

    @Override
    public void onAdFailedToShow(AdError adError) {
        Log.e("ADFOX_APP_OPEN", "onAdFailedToShow");
    }
    @Override
    public void onAdImpression(ImpressionData impressionData) {
        Log.e("ADFOX_APP_OPEN","onAdImpression");
    }
    @Override
    public void onAdShown() {
        Log.e("ADFOX_APP_OPEN","onAdShown");
    }
    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        manager.rewardedAd = rewardedAd;
        Log.e("ADFOX_REWARD", "onAdLoaded");
    }
}
