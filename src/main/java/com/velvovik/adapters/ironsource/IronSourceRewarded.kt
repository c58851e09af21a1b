/*
 * Wraps a LevelPlay rewarded ad so the mediation layer can bid on it, load it, show it and hear
 * about rewards. Because declaration order is kept, CoreAdapterUtils.createAdapter runs, then
 * rewardedAd is built with or without a bid-floor config, then the listener is attached and loadAd
 * starts. A successful load stores the CoreAd and reports onLoaded, while a failed load only
 * passes the error to the pending request. showScreen registers for impression data before showing
 * and destroy unregisters. Display, click, close and reward callbacks go to the mediation
 * listener, and impressions are reported with auctionId and loadedAd.
 */
package com.velvovik.adapters.ironsource

import com.bumptech.glide.c_2
import com.velvovik.adapters.ironsource.core.CoreAdapterUtils
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.AdEventListener
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.mediation.core.ScreenAdRequest
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class IronSourceRewarded(
    request: ScreenAdRequest
) : BidAd(), AdEventListener, ScreenAd,
    LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {

    /**
     * Answered at most once, because both load callbacks set it to null.
     */
    var pendingRequest: ScreenAdRequest? = request
    var auctionId: String = ""
    var loadedAd: CoreAd? = null

    init {
        CoreAdapterUtils.createAdapter(request)
    }

    // The bid floor is passed to the config only when one is set
    val rewardedAd =
        if (request.bidFloor > 0.0) LevelPlayRewardedAd(
            request.unitId,
            LevelPlayRewardedAd.Config.Builder()
                .setBidFloor(request.bidFloor)
                .build()
        )
        else LevelPlayRewardedAd(request.unitId)

    /**
     * Attaching the listener before loadAd lets the load result come back to this object.
     */
    init {
        rewardedAd.setListener(this)
        rewardedAd.loadAd()
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun showScreen(listener: MediationListener) {
        // Without an activity, the method returns before registering for impressions or showing.
        val activity = listener.findActivity(this) ?: return
        LevelPlay.addImpressionDataListener(this)
        rewardedAd.setListener(this)
        rewardedAd.showAd(activity)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onClosed(this)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onShowFailed(this, c_2.Q(error))
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        listener?.onShown(this)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // Keeps the auction ID used for impressions current.
        auctionId = adInfo.auctionId
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // The safe call means a failure that arrives with no pending request does nothing.
        pendingRequest?.onFailure(c_2.Q(error))
        pendingRequest = null
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Set even when no request is waiting, so later impressions still carry it.
        auctionId = adInfo.auctionId
        val request = pendingRequest ?: return
        pendingRequest = null
        loadedAd = CoreAdapterUtils.applyLoadedAd(this, request, adInfo)
        request.onLoaded(this)
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        // Only the event is forwarded; the reward's contents are not passed on.
        listener?.onRewarded(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        c_2.X(this, impressionData, auctionId, loadedAd)
    }
}
