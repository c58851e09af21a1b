/*
 * Load callback for a Google Mobile Ads rewarded ad; the constructor ignores the component it is
 * given, and a failed load is logged under the ADMOB tag.
 */
package com.landalin.adverts;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class AdMobRewardedCallback extends RewardedAdLoadCallback {

    public AdMobRewardedCallback(ReceiverComponent component) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("ADMOB", loadAdError.toString());
        throw null;
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        throw null;
    }
}
