/*
 * One bridge serves the interstitial, app-open and ad-view formats, and the constructor used picks
 * which. Each constructor fixes adType2 and the concrete type of the listener together. Every
 * callback switches on adType2 and casts the listener to the matching type. The casts hold only
 * because of that pairing, so a new constructor must keep its code and listener type consistent.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.impl.S0_2
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.SdkBase

internal class AdTypeBridge : AdBridge {

    /**
     * Values are 0 for app-open, 1 for ad-view and 2 for interstitial. In most callbacks the else
     * branch handles interstitial.
     */
    @JvmField
    val adType2: Int
    @JvmField
    val listener: MaxAdapterListener

    constructor(
        listener: MaxInterstitialAdapterListener
    ) : super(AdFormat.INTERSTITIAL) {
        adType2 = 2
        this.listener = listener
    }

    constructor(
        listener: MaxAppOpenAdapterListener
    ) : super(AdFormat.APP_OPEN) {
        adType2 = 0
        this.listener = listener
    }

    /**
     * The format comes from the caller, so one constructor covers any ad-view format, and logTag
     * shows that format's label.
     */
    constructor(
        listener: MaxAdViewAdapterListener, format: AdFormat
    ) : super(format) {
        adType2 = 1
        this.listener = listener
    }

    override fun onAdLoaded(request: AdRequest2, ad: CoreAd) {
        when (adType2) {
            0 -> {
                super.onAdLoaded(request, ad)
                (listener as MaxAppOpenAdapterListener)
                    .onAppOpenAdLoaded(createCreativeBundle(ad))
            }
            1 -> {
                // For ad-view, no loaded callback is made here. Instead, the ad, this bridge and
                // the request's controller go to a task posted with SdkBase.post.
                val controller = request.controller()
                super.onAdLoaded(request, ad)
                SdkBase.post(S0_2(ad, this, controller, 2))
            }
            else -> {
                super.onAdLoaded(request, ad)
                (listener as MaxInterstitialAdapterListener)
                    .onInterstitialAdLoaded(createCreativeBundle(ad))
            }
        }
    }

    /**
     * Ad-view falls through to the base handler, which is empty, so the ad-view listener gets no
     * hidden call.
     */
    override fun onAdHidden(ad: CoreAd) {
        when (adType2) {
            0 -> (listener as MaxAppOpenAdapterListener).onAppOpenAdHidden()
            2 -> (listener as MaxInterstitialAdapterListener).onInterstitialAdHidden()
            else -> super.onAdHidden(ad)
        }
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        when (adType2) {
            0 -> (listener as MaxAppOpenAdapterListener).onAppOpenAdLoadFailed(error)
            1 -> (listener as MaxAdViewAdapterListener).onAdViewAdLoadFailed(error)
            else -> (listener as MaxInterstitialAdapterListener).onInterstitialAdLoadFailed(error)
        }
    }

    /**
     * Each format passes a null extra-info bundle alongside the error.
     */
    override fun onAdDisplayFailed(error: MaxAdapterError) {
        when (adType2) {
            0 -> (listener as MaxAppOpenAdapterListener).onAppOpenAdDisplayFailed(error, null)
            1 -> (listener as MaxAdViewAdapterListener).onAdViewAdDisplayFailed(error, null)
            else -> (listener as MaxInterstitialAdapterListener).onInterstitialAdDisplayFailed(error, null)
        }
    }

    /**
     * Interstitial skips the base handler. Other formats call it, and in AdBridge it does nothing.
     */
    override fun onAdFinished(ad: CoreAd) {
        when (adType2) {
            2 -> {}
            else -> super.onAdFinished(ad)
        }
    }

    override fun onAdClicked(ad: CoreAd) {
        when (adType2) {
            0 -> (listener as MaxAppOpenAdapterListener).onAppOpenAdClicked()
            1 -> (listener as MaxAdViewAdapterListener).onAdViewAdClicked()
            else -> (listener as MaxInterstitialAdapterListener).onInterstitialAdClicked()
        }
    }

    /**
     * The ad-view callback takes no bundle, so a creative bundle is built only for app-open and
     * interstitial.
     */
    override fun onAdDisplayed(ad: CoreAd) {
        when (adType2) {
            0 -> (listener as MaxAppOpenAdapterListener).onAppOpenAdDisplayed(createCreativeBundle(ad))
            1 -> (listener as MaxAdViewAdapterListener).onAdViewAdDisplayed()
            else -> (listener as MaxInterstitialAdapterListener)
                .onInterstitialAdDisplayed(createCreativeBundle(ad))
        }
    }
}
