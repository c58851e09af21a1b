/*
 * Serves as the AdapterBridge for one ad unit and routes a core ad load result to up to two
 * AdWrapper instances, a primary and a secondary. State changes are made under a ReentrantLock,
 * which is released before wrapper callbacks, error logging or recursion run. onAdLoaded does one
 * of three things: it rejects a below-floor ad and retries with the secondary wrapper, it starts a
 * content load for a BidAd2 result, or it binds the ad to the primary wrapper. onAdLoadFailed
 * fails both wrappers. notifyCoreLoss, called by CoreAdapterUtils after another network wins,
 * releases the held core ad.
 */
package com.velvovik.adapters.ironsource.core

import ads.AdCallback
import ads.AdError2
import android.util.Log
import com.applovin.impl.C0_2
import com.applovin.impl.S0_2
import com.velvovik.internal.bidding.BiddingAd
import com.velvovik.internal.content.nativead.NativeAdContent
import com.velvovik.internal.services.DebugFlags
import com.velvovik.mediation.api.AdapterBridge
import com.velvovik.mediation.core.AdEventListener
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.BidAd2
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.SdkBase
import java.util.concurrent.locks.ReentrantLock

internal class CoreBridgeAdapter(
    val adFormat: AdFormat,
    val callback: AdCallback?
) : AdapterBridge {

    /**
     * Locked and unlocked by hand, with no try/finally. Every early return in onAdLoaded unlocks
     * first, so any new return path must do the same.
     */
    val lock = ReentrantLock()
    /**
     * Receives the next loaded ad. It is replaced by the secondary when an ad falls below its
     * floor, and set to null on failure.
     */
    var primaryWrapper: AdWrapper? = null
    var secondaryWrapper: AdWrapper? = null
    /**
     * Holds the last ad passed to onAdLoaded. It is cleared for BidAd2 results and by
     * notifyCoreLoss, which takes it over to release it.
     */
    var coreAd: CoreAd? = null
    /**
     * Read only by notifyCoreLoss to describe the failure in its debug log.
     */
    var error: AdError2? = null
    var nativeAd: NativeAdContent? = null

    override val logTag: String
        get() = "${adFormat.label} > Bridge"

    override fun onAdLoaded(request: AdRequest2, ad: CoreAd) {
        lock.lock()
        coreAd = ad
        // With no wrapper, nothing can receive the ad. coreAd stays set so that a later
        // notifyCoreLoss can still release it.
        val wrapper = primaryWrapper ?: run {
            lock.unlock()
            val networkName = if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                com.bumptech.glide.c_2.t(ad.sourceId)
            }
            Log.println(Log.ERROR, "CAS.AI", "$logTag > $networkName: (D) Core loaded but wrapper not found")
            return
        }
        // Each wrapper accepts one ad; any further result is logged and dropped.
        if (wrapper.loadedAd != null) {
            lock.unlock()
            val networkName = if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                com.bumptech.glide.c_2.t(ad.sourceId)
            }
            Log.println(Log.ERROR, "CAS.AI", "${wrapper.logTag} > $networkName: (D) Core already applied to wrapper")
            return
        }
        if (ad.costPerMille < wrapper.expectCpm) {
            // Price is below the wrapper floor: drop the wrapper and retry with the secondary one
            if (DebugFlags.isDebugMode() && DebugFlags.verboseLogs) {
                Log.println(Log.VERBOSE, "CAS.AI", "${wrapper.logTag}: (D) Skip load ad bellow floor")
            }
            // The secondary is promoted before unlocking, so the recursive call below sees it as
            // primaryWrapper. For example, expectCpm 2.0 with costPerMille 1.5 fails the old
            // primary, then tests 1.5 against the secondary's expectCpm.
            val handleSecondary = secondaryWrapper != null
            primaryWrapper = secondaryWrapper
            secondaryWrapper = null
            lock.unlock()
            // Runs after unlocking, so the failure callback does not hold the lock.
            wrapper.onFailure(AdError2.NO_FILL)
            val nextWrapper = primaryWrapper
            // With no secondary, or one that already holds an ad, processing ends here and coreAd
            // remains set for notifyCoreLoss.
            if (handleSecondary && nextWrapper != null && nextWrapper.loadedAd == null) {
                if (DebugFlags.isDebugMode() && DebugFlags.verboseLogs) {
                    val networkName = if (ad.sourceId == 32) {
                        ad.sourceName
                    } else {
                        com.bumptech.glide.c_2.t(ad.sourceId)
                    }
                    Log.println(Log.VERBOSE, "CAS.AI", "${nextWrapper.logTag} > $networkName: (D) Handle second wrapper")
                }
                onAdLoaded(request, ad)
                return
            }
        } else {
            val nativeAdToLoad = if (ad is BidAd2) {
                // Cleared so that notifyCoreLoss sends no loss notice for a bid that is now being
                // loaded as content.
                coreAd = null
                if (DebugFlags.isDebugMode() && DebugFlags.verboseLogs) {
                    val networkName = if (ad.sourceId == 32) {
                        ad.sourceName
                    } else {
                        com.bumptech.glide.c_2.t(ad.sourceId)
                    }
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "${wrapper.logTag} > $networkName: (D) Select loaded bid and try load ad content"
                    )
                }
                // The new request copies source, unit, price and bid response from the bid, and
                // this bridge is attached to it before it is stored in nativeAd.
                val ad2 = if (ad is BiddingAd) ad.adRequest.createRequest() else (request as NativeAdContent).createRequest()
                ad2.assignSourceId(ad.sourceId)
                ad2.unitId = ad.unitId
                ad2.costPerMille = ad.costPerMille
                ad2.bidResponse = ad.bidResponse
                ad2.attachBridge(this)
                nativeAd = ad2
                lock.unlock()
                // A throw from loadContent is routed to onAdLoadFailed, which fails both wrappers.
                try {
                    ad.loadContent(ad2, 0.001, 14)
                } catch (t: Throwable) {
                    onAdLoadFailed(request, AdError2(t.message))
                }
                return
            } else {
                wrapper.loadedAd = ad
                ad.listener = wrapper
                nativeAd = null
                // The secondary wrapper is taken and cleared here and becomes nativeAdToLoad.
                // Below, it is failed with NO_FILL because the primary has already been served.
                secondaryWrapper.also {
                    secondaryWrapper = null
                }
            }
            lock.unlock()
            if (DebugFlags.isDebugMode() && DebugFlags.verboseLogs) {
                val networkName = if (ad.sourceId == 32) {
                    ad.sourceName
                } else {
                    com.bumptech.glide.c_2.t(ad.sourceId)
                }
                Log.println(Log.DEBUG, "CAS.AI", "${wrapper.logTag} > $networkName: (D) Loaded ad content")
            }
            // Banners go with their banner request to SdkBase.post; other formats signal the
            // wrapper's listener directly.
            if (request.format.isBanner()) {
                val settings = request.bannerRequest
                wrapper.loadedAd = ad
                SdkBase.post(S0_2(wrapper, ad, settings, 5))
            } else {
                wrapper.loadedAd = ad
                wrapper.adListener.onAdLoadSuccess()
            }
            if (nativeAdToLoad != null) {
                if (DebugFlags.isDebugMode() && DebugFlags.verboseLogs) {
                    Log.println(Log.VERBOSE, "CAS.AI", "${nativeAdToLoad.logTag}: (D) Skip with primary ad loaded already")
                }
                nativeAdToLoad.onFailure(AdError2.NO_FILL)
            }
        }
    }

    /**
     * Both wrappers are captured and cleared under the lock, then failed outside it with the same
     * error. coreAd is left as it is.
     */
    override fun onAdLoadFailed(request: AdRequest2, error: AdError2) {
        lock.lock()
        val wrapper = primaryWrapper
        val wrapperSecondary = secondaryWrapper
        this.error = error
        nativeAd = null
        primaryWrapper = null
        secondaryWrapper = null
        lock.unlock()
        wrapper?.onFailure(error)
        wrapperSecondary?.onFailure(error)
    }

    override fun onAdPrepared(request: NativeAdContent, listener: AdEventListener?) {
    }

    /**
     * Takes and clears coreAd under the lock, so a repeat call finds null and only logs. A BidAd2
     * receives a loss notice and any other ad is destroyed. Exceptions from either are logged and
     * not rethrown.
     */
    fun notifyCoreLoss(bid: Double, sourceId: Int) {
        lock.lock()
        // Only logged; the ad is still released below.
        if (primaryWrapper?.loadedAd != null) {
            Log.e("CAS.AI_C", "Invalid state. Destroy core ad after apply")
        }
        val ad = coreAd
        coreAd = null
        lock.unlock()

        if (ad == null) {
            if (DebugFlags.isDebugMode()) {
                Log.d("CAS.AI_C", "(D) Core adapter failed: ${error?.describe()}")
            }
        } else {
            if (ad is BidAd2) {
                // For example, bid 0 with expectCpm 1.2 reports 0.7, while a positive bid is
                // reported unchanged.
                try {
                    // Without a known price, report just under the expected floor
                    val cpm = if (bid > 0.0) bid else primaryWrapper?.expectCpm?.minus(0.5)
                        ?.coerceAtLeast(0.01) ?: 0.01
                    ad.sendNotice(102, sourceId, cpm)
                } catch (e: Throwable) {
                    Log.println(Log.ERROR, "CAS.AI", "$logTag: Notice loss" + C0_2.k(e, StringBuilder(": ")))
                }
            } else {
                try {
                    ad.destroy()
                } catch (t: Throwable) {
                    Log.w("CAS.AI_C", "Destroy ad failed", t)
                }
            }
            if (DebugFlags.isDebugMode()) {
                Log.d("CAS.AI_C", "(D) Core adapter loss")
            }
        }
    }

}
