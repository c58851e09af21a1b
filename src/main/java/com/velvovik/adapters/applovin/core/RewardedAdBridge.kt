/*
 * Forwards core rewarded-ad events to MAX's rewarded listener and holds back the reward.
 * onAdRewarded only sets a flag. When the ad is hidden, the reward is reported before the hidden
 * callback. The flag is cleared on each load, so a reward from an earlier ad does not carry over.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat

internal class RewardedAdBridge(
    @JvmField val listener: MaxRewardedAdapterListener
) : AdBridge(AdFormat.REWARDED) {

    @JvmField
    var rewardEarned = false

    override fun onAdLoaded(request: AdRequest2, ad: CoreAd) {
        super.onAdLoaded(request, ad)
        // Reset after registering as the ad's listener, so a new load always starts with no
        // reward.
        rewardEarned = false
        listener.onRewardedAdLoaded(createCreativeBundle(ad))
    }

    override fun onAdRewarded(ad: CoreAd) {
        rewardEarned = true
    }

    override fun onAdHidden(ad: CoreAd) {
        if (rewardEarned)
            // Reports a fixed default reward rather than an amount taken from the ad.
            listener.onUserRewarded(AdapterRewards.DEFAULT)
        listener.onRewardedAdHidden()
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        listener.onRewardedAdLoadFailed(error)
    }

    override fun onAdDisplayFailed(error: MaxAdapterError) {
        listener.onRewardedAdDisplayFailed(error, null)
    }

    override fun onAdClicked(ad: CoreAd) {
        listener.onRewardedAdClicked()
    }

    override fun onAdDisplayed(ad: CoreAd) {
        listener.onRewardedAdDisplayed(createCreativeBundle(ad))
    }
}
