/*
 * Adapts a LevelPlay banner view to the mediation layer's bid and inline-ad contracts. createView
 * hands out bannerView and registers this object for LevelPlay impression data; destroy removes
 * that registration and destroys the view. Each load callback settles pendingRequest at most once:
 * success stores the CoreAd built by CoreAdapterUtils.applyLoadedAd and reports the view, and
 * failure removes the unit's entry from CoreAdapterUtils.adapters before reporting the error.
 * auctionId and loadedAd are kept so that later impression callbacks are reported with them.
 */
package com.velvovik.adapters.ironsource

import android.view.View
import com.bumptech.glide.c_2
import com.velvovik.adapters.ironsource.core.CoreAdapterUtils
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.AdEventListener
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.InlineAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class IronSourceBanner : BidAd(), InlineAd, AdEventListener,
    LevelPlayBannerAdViewListener, LevelPlayImpressionDataListener {

    /**
     * Set to null by whichever load callback runs first, so a request gets one answer.
     */
    var pendingRequest: BannerRequest? = null
    lateinit var bannerView: LevelPlayBannerAdView
    var auctionId: String? = null
    var loadedAd: CoreAd? = null

    override fun createView(request: BannerRequest, listener: MediationListener): View {
        LevelPlay.addImpressionDataListener(this)
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        loadedAd = null
        LevelPlay.removeImpressionDataListener(this)
        bannerView.destroy()
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onClicked(this)
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onShowFailed(this, c_2.Q(error))
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // The auction ID of the displayed ad is what onImpressionSuccess reports.
        auctionId = adInfo.auctionId
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = pendingRequest ?: return
        pendingRequest = null
        // Removing the entry means the loss is reported once, since a later failure finds no entry
        // and the safe call skips it.
        CoreAdapterUtils.adapters.remove(request.unitId)?.notifyCoreLoss(0.0, 33)
        request.onFailure(c_2.Q(error))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Recorded before the pending check, so it stays current even when no request is waiting.
        auctionId = adInfo.auctionId
        val request = pendingRequest ?: return
        pendingRequest = null
        loadedAd = CoreAdapterUtils.applyLoadedAd(this, request, adInfo)
        request.onViewLoaded(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        c_2.X(this, impressionData, auctionId, loadedAd)
    }
}
