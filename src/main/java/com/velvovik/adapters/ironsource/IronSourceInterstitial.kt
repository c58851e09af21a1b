/*
 * Wraps a LevelPlay interstitial so the mediation layer can bid on it, load it and show it.
 * Construction starts the load right away: Kotlin runs property initializers and init blocks in
 * declaration order, so CoreAdapterUtils.createAdapter runs first, then interstitialAd is built,
 * then the listener is attached and loadAd is called. The load result settles pendingRequest once:
 * it either stores the CoreAd and reports onLoaded, or removes the unit's adapter entry and
 * reports failure. showScreen registers for impression data and destroy unregisters. auctionId is
 * updated on load, display and info change, and it goes with loadedAd into each impression report.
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
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class IronSourceInterstitial(
    request: ScreenAdRequest
) : BidAd(), ScreenAd, AdEventListener,
    LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {

    /**
     * Starts as the constructor's request and becomes null on the first load callback, so the
     * request is answered only once.
     */
    var pendingRequest: ScreenAdRequest? = request
    /**
     * Stays empty until LevelPlay delivers ad info.
     */
    var auctionId: String = ""
    var loadedAd: CoreAd? = null

    init {
        CoreAdapterUtils.createAdapter(request)
    }

    // The bid floor is passed to the config only when one is set
    val interstitialAd =
        if (request.bidFloor > 0.0) LevelPlayInterstitialAd(
            request.unitId,
            LevelPlayInterstitialAd.Config.Builder()
                .setBidFloor(request.bidFloor)
                .build()
        )
        else LevelPlayInterstitialAd(request.unitId)

    /**
     * The listener is attached before loadAd so that onAdLoaded or onAdLoadFailed reaches this
     * object. With a bidFloor of 0.0, the ad was built without a config.
     */
    init {
        interstitialAd.setListener(this)
        interstitialAd.loadAd()
    }

    override fun showScreen(listener: MediationListener) {
        // If no activity is found, nothing is shown and no impression listener is added.
        val activity = listener.findActivity(this) ?: return
        LevelPlay.addImpressionDataListener(this)
        // Attached again right before showAd, so the display, click and close callbacks come here.
        interstitialAd.setListener(this)
        interstitialAd.showAd(activity)
    }

    override fun destroy() {
        super.destroy()
        loadedAd = null
        LevelPlay.removeImpressionDataListener(this)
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
        // Keeps the ID reported with impressions in step with LevelPlay's latest ad info.
        auctionId = adInfo.auctionId
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request: ScreenAdRequest = pendingRequest ?: return
        pendingRequest = null
        // The unit's adapter entry is removed before the failure reaches the request; if there is
        // no entry, the loss call is skipped.
        CoreAdapterUtils.adapters.remove(request.unitId)?.notifyCoreLoss(0.0, 33)
        request.onFailure(c_2.Q(error))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Recorded before the pending check, so it is kept even when the request was already
        // answered.
        auctionId = adInfo.auctionId

        val request = pendingRequest ?: return
        pendingRequest = null
        loadedAd = CoreAdapterUtils.applyLoadedAd(this, request, adInfo)
        request.onLoaded(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        c_2.X(this, impressionData, auctionId, loadedAd)
    }
}
