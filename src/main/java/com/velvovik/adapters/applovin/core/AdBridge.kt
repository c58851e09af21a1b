/*
 * Adapts the callbacks of a core ad to the callbacks of an AppLovin MAX adapter. Subclasses supply
 * onAdLoadFailed and onAdDisplayFailed, and every failure path in this class ends in one of them.
 * onAdLoaded registers the bridge as the ad's listener. showAd stores the activity and registers
 * the bridge again before showing, so later getActivity calls use that activity ahead of the
 * context service's lookup. An expired ad is reported as a load failure.
 */
package com.velvovik.adapters.applovin.core

import android.app.Activity
import android.os.Bundle

import com.applovin.impl.C0_2
import com.applovin.mediation.adapter.MaxAdapterError
import com.bumptech.glide.c_2
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat
import errors.AdError2

internal abstract class AdBridge(
    @JvmField val adType: AdFormat
) : MediationListener {

    @JvmField
    var activity: Activity? = null

    /**
     * Keeps MAX's standard display-failed code and message, and carries the core error's code and
     * message as the third-party detail.
     */
    override fun reportDisplayFailure(ad: CoreAd, error: AdError2) {
        val errorMsg = MaxAdapterError.AD_DISPLAY_FAILED
        onAdDisplayFailed(MaxAdapterError(
                errorMsg.code,
                errorMsg.message,
                error.code,
                error.message()
            ))
    }

    open fun onAdLoaded(request: AdRequest2, ad: CoreAd) {
        ad.listener = this
    }

    override fun onAdRewarded(ad: CoreAd) {}

    override fun onAdHidden(ad: CoreAd) {}

    /**
     * Expiry goes through the load-failure path rather than the display path, and subclasses
     * cannot change that.
     */
    final override fun onAdExpired(ad: CoreAd) {
        onAdLoadFailed(MaxAdapterError.AD_EXPIRED)
    }

    /**
     * Uses the activity stored by showAd first. If neither that activity nor the context service
     * gives one, it reports a display failure and returns null.
     */
    final override fun getActivity(ad: CoreAd): Activity? {
        val activity = activity ?: Services.contextService.findActivity()
        if (activity != null) return activity
        reportDisplayFailure(ad, AdError2(13, null))
        return null
    }

    /**
     * Only a ScreenAd can be shown, and any other ad fails at once. Anything thrown while showing
     * is logged and turned into a display failure instead of being passed on.
     */
    fun showAd(activity: Activity, ad: CoreAd) {
        val screen = ad as? ScreenAd
        if (screen == null) {
            onAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
            return
        }
        // Set before showScreen so that getActivity calls made while showing return this activity.
        this.activity = activity
        try {
            screen.listener = this
            screen.showScreen(this)
        } catch (e: Throwable) {
            val errorSuffix = C0_2.k(e, StringBuilder(": "))
            val sourceName = if (screen.sourceId == 32) screen.sourceName else c_2.t(screen.sourceId)
            C0_2.x(
                StringBuilder().append(logTag).append(" > ").append(sourceName).append(": Show screen failed"),
                errorSuffix,
                6,
                "CAS.AI"
            )
            onAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
        }
    }

    abstract fun onAdLoadFailed(error: MaxAdapterError)

    abstract fun onAdDisplayFailed(error: MaxAdapterError)

    override fun onAdFinished(ad: CoreAd) {}

    final override val contextService: ContextService
        get() = Services.contextService
    final override val logTag: String
        get() = "${adType.label} > Bridge"

    companion object {
        @JvmStatic
        fun createCreativeBundle(ad: CoreAd): Bundle? {
            val creativeId = ad.creativeId ?: return null
            return C0_2.b("creative_id", creativeId)
        }
    }
}
