/*
 * Runs one deferred action on a single payload object, picked by an integer task type that is
 * fixed when the object is built. Each branch that reads the payload casts it to the type that
 * branch expects, so payload and task type must be created as a matching pair. The branches cover
 * several areas: MRAID browser and interstitial UI updates, teardown of ad network banners,
 * mediation impression and reward callbacks, bid fetching, consent flow startup, native ad loading
 * and SDK context setup. Several branches catch failures and log them or report them to the
 * payload instead of letting them escape run. Any task type not listed falls through to the final
 * else branch.
 */
package com.velvovik.adapters.exchange.rendering.mraid.methods

import android.app.Application
import android.support.v4.media.session.b_2
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.applovin.impl.C0_2
import com.velvovik.adapters.exchange.Logger
import com.velvovik.adapters.exchange.rendering.models.HtmlCreative
import com.velvovik.adapters.exchange.rendering.views.browser.AdBrowserActivity
import com.velvovik.adapters.exchange.rendering.views.browser.BrowserControlsView
import com.velvovik.adapters.exchange.rendering.views.interstitial.InterstitialHolder
import com.velvovik.adapters.exchange.rendering.views.webview.MraidWebView
import com.velvovik.adapters.exchange.rendering.views.webview.WebViewHolder
import com.velvovik.adapters.google.GoogleAdListener
import com.velvovik.adapters.google.GoogleBannerAd
import com.velvovik.adapters.mintegral.MintegralBanner
import com.velvovik.internal.bidding.BiddingUnit
import com.velvovik.internal.consent.ConsentPlatform
import com.velvovik.internal.consent.SimpleConsentPlatform
import com.velvovik.internal.consent.UmpConsentFactory
import com.velvovik.internal.content.AdLoadError
import com.velvovik.internal.content.nativead.NativeAdSource
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdUnit
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.Scheduler
import com.velvovik.sdk.nativead.DslNativeAssetView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.A0_2
import com.inmobi.media.D4_2
import com.inmobi.media.M8
import com.inmobi.media.Q5
import com.inmobi.media.Sn
import com.inmobi.media.W1_2
import com.inmobi.media.ci
import com.inmobi.media.hi
import com.inmobi.media.mo
import com.inmobi.media.z2_2
import com.mbridge.msdk.out.MBBannerView
import com.vungle.ads.VungleBannerView
import consentflow.ConsentFlowManager
import placeholder.ViewPlaceHolderInterface
import settings.ConsentFlowSettings
import tasks.CreativeTask
import util.ClassResolver
import java.lang.ref.WeakReference

/**
 * Runnable that performs a deferred action on [payload], selected by [taskType].
 */
class MraidCallbackTask(
    @JvmField val payload: Any?,
    @JvmField val taskType: Int
) : Runnable {

    /**
     * Pairs manager with task type 13; only manager is kept as the payload.
     */
    constructor(
        mode: Int,
        manager: ConsentFlowManager?,
        mbridgeManager: com.mbridge.msdk.advanced.manager.e_2?
    ) : this(manager, 13)

    /**
     * Pairs the consent flow settings with task type 12, which starts a consent flow when run.
     */
    constructor(
        flowSettings: ConsentFlowSettings?
    ) : this(flowSettings, 12)

    /**
     * Pairs the web view holder with task type 4; only the holder is kept as the payload.
     */
    constructor(
        creativeModel: WebViewHolder?,
        mraid: String?
    ) : this(creativeModel, 4)

    /**
     * Each cast below is unchecked, so a payload of the wrong type throws ClassCastException out
     * of run rather than being skipped.
     */
    override fun run() {
        when (taskType) {
            // Clears the placeholder's close image by setting it to a transparent color resource;
            // a null crossImage is left alone.
            0 -> {
                val creativeViewPlaceHolder = payload as ViewPlaceHolderInterface
                val crossImage = creativeViewPlaceHolder.crossImage as ImageView?
                crossImage?.setImageResource(android.R.color.transparent)
            }
            // Brings the browser's back and forward buttons in line with the web view's navigation
            // history.
            1 -> {
                val browserControlsView = payload as BrowserControlsView
                val browserControlsEventsListener = browserControlsView.browserControlsEventsListener
                // Without a listener there is no activity to read the web view from, so both
                // buttons keep their current look and only a debug line is logged.
                if (browserControlsEventsListener != null) {
                    // The activity must be an AdBrowserActivity or the cast throws; a null web
                    // view shows the disabled button, the same as having no history.
                    val backWebView = (browserControlsEventsListener.activity as AdBrowserActivity).webView
                    if (backWebView != null && backWebView.canGoBack()) {
                        browserControlsView.backButton.setBackgroundResource(R.drawable.cas_mraid_exchange_left_active)
                    } else {
                        browserControlsView.backButton.setBackgroundResource(R.drawable.cas_mraid_exchange_left_disabled)
                    }
                    // The web view is looked up again here, and the same rule applies: the button
                    // is active only when the web view exists and can go forward.
                    val forwardWebView = (browserControlsEventsListener.activity as AdBrowserActivity).webView
                    if (forwardWebView != null && forwardWebView.canGoForward()) {
                        browserControlsView.forwardButton.setBackgroundResource(R.drawable.cas_mraid_exchange_right_active)
                    } else {
                        browserControlsView.forwardButton.setBackgroundResource(R.drawable.cas_mraid_exchange_right_disabled)
                    }
                } else {
                    Logger.d("zr", "updateNavigationButtonsState: Unable to update state. browserControlsEventsListener is null")
                }
            }
            // Shows the interstitial's close control: the default view when useDefaultClose is
            // set, otherwise the custom view.
            2 -> {
                val creativeModel = payload as InterstitialHolder
                try {
                    val interstitialView = creativeModel.interstitialView
                    if (interstitialView.useDefaultClose) {
                        interstitialView.defaultCloseView.visibility = View.VISIBLE
                    } else {
                        val customCloseView = interstitialView.customCloseView
                        if (customCloseView != null) {
                            customCloseView.visibility = View.VISIBLE
                        } else {
                            // Applied once the custom close view is created
                            interstitialView.customCloseVisibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // An exception while showing the close control is logged with this prefix
                    // rather than propagated out of run.
                    C0_2.v(e, StringBuilder("Failed to render custom close icon: "), "zr")
                }
            }
            // Starts the expanded MRAID web view; a failure is logged under that view's own log
            // tag instead of propagating.
            3 -> {
                val isMraidExpandedViewView = payload as MraidWebView
                try {
                    isMraidExpandedViewView.start()
                } catch (e: Exception) {
                    C0_2.v(e, StringBuilder("initMraidExpanded failed: "), isMraidExpandedViewView.logTag)
                }
            }
            // Does nothing when the ad web view has no creative listener. Otherwise the listener
            // must be an HtmlCreative: its controller listener is started first, and then a
            // CreativeTask of type 29 is posted to the creative view's message queue, so it runs
            // after this task returns.
            4 -> {
                val creativeListener = (payload as WebViewHolder).adWebView.creativeListener
                if (creativeListener != null) {
                    val creativeModel = creativeListener as HtmlCreative
                    creativeModel.controller.listener.start()
                    (creativeModel.creativeView as MraidWebView).post(CreativeTask(creativeModel, 29))
                }
            }
            // Reports video completion before granting the reward, in that order, to the
            // rewarded-ad mediation callback.
            5 -> {
                val eventListener = payload as MediationRewardedAdCallback
                eventListener.onVideoComplete()
                eventListener.onUserEarnedReward()
            }
            6 -> {
                // The ad is held only weakly, so if it was collected before the delay ended, the
                // impression is dropped without a log line.
                val ad = (payload as WeakReference<*>).get() as MediationAdUnit?
                if (ad != null) {
                    val listener = ad.listener
                    if (listener != null) {
                        // The verbose line needs both debug mode and logging to be on; the
                        // impression is reported either way once a listener exists.
                        if (ServiceLocator.isDebugMode()) {
                            if (ServiceLocator.logEnabled) {
                                Log.println(Log.VERBOSE, "CAS.AI", listener.logTag + ": (D) Auto impression after delay")
                            }
                        }
                        listener.onAdImpression(ad)
                    }
                }
            }
            // Destroys the Google banner. The listener is read before destroy so that the cached
            // ad it holds can still be destroyed afterward; a listener of any other type has no
            // cache and is skipped.
            7 -> {
                val googleBannerListener = payload as GoogleBannerAd
                // The banner's adView must be a Google AdView or the cast throws.
                val adView = googleBannerListener.adView as AdView
                val listener = adView.adListener
                var nativeListener: GoogleAdListener? = null
                if (listener is GoogleAdListener) nativeListener = listener
                adView.destroy()
                if (nativeListener != null) {
                    val cache = nativeListener.cache
                    if (cache != null) {
                        cache.ad.destroy()
                    }
                }
            }
            // Releases the Mintegral banner view.
            8 -> {
                (payload as MBBannerView).release()
            }
            // Drops the countdown timer, then removes the container from its parent and adds it
            // back, which puts it last among that parent's children. A container without a
            // ViewGroup parent is left as it is.
            9 -> {
                val placementHolder = payload as MintegralBanner
                placementHolder.mgCountDownTimer = null
                val adContainer = placementHolder.adContainerView
                if (adContainer != null) {
                    val adContainerParent = adContainer.parent
                    if (adContainerParent is ViewGroup) {
                        val parent = adContainerParent
                        parent.removeView(adContainer)
                        parent.addView(adContainer)
                    }
                }
            }
            // Calls finishAd on the Vungle banner view.
            10 -> {
                val vungleBanner = payload as VungleBannerView
                vungleBanner.finishAd()
            }
            // Fetches a bid on whichever thread runs this task. The request and model are built,
            // passed through b_2.k0 and b_2.f0, and the result goes to handleBidResponse. Any
            // Throwable, including errors, goes to handleBidError instead of escaping run.
            11 -> {
                val agent = payload as BiddingUnit
                try {
                    if (ServiceLocator.logEnabled) {
                        Log.println(Log.DEBUG, "CAS.AI", agent.logTag + ": Fetch bid")
                    }
                    val bidRequest = agent.prepareBidRequest()
                    val model = agent.createBidModel(agent.requestParams)
                    b_2.k0(model, bidRequest, agent.requestFormat())
                    agent.handleBidResponse(b_2.f0(model, agent))
                } catch (e: Throwable) {
                    agent.handleBidError(e)
                }
            }
            // Starts a consent flow from the given settings, with four outcomes. If a platform is
            // already set, status 13 is reported. Flow mode 0 reports 5 or 4 without creating a
            // platform. A missing Application reports 12. Otherwise a platform is created and
            // posted.
            12 -> {
                val provider = ServiceLocator.consentManager
                val flow = payload as ConsentFlowSettings

                // Set to flow's listener before any branch reports completion, so the caller
                // learns the status; the platform path also hands it to the platform.
                provider.consentListener = flow.consentListener
                if (provider.consentActivity != null) {
                    provider.alertComplete(13, null)
                } else if (provider.consentFlow == 0) {
                    // Example: in flow mode 0, presentState receives 5. refreshApplies is always
                    // called here; if it returns false, the stored and reported status becomes 4,
                    // otherwise it stays 5.
                    var status = 5
                    provider.presentState(5, null)
                    if (!ServiceLocator.regulations.refreshApplies()) {
                        status = 4
                    }
                    provider.consentStatus = status
                    provider.alertComplete(status, null)
                } else {
                    val app = ServiceLocator.contextService.application
                    // With no Application no platform is built, so status 12 is both presented and
                    // reported.
                    if (app == null) {
                        provider.presentState(12, null)
                        provider.alertComplete(12, null)
                    } else {
                        var platform: ConsentPlatform? = null
                        // Only flow mode 2 tries the Google User Messaging Platform, and only when
                        // its class is found at runtime, so a build without that library falls
                        // back instead of failing to link.
                        if (provider.consentFlow == 2) {
                            if (ClassResolver.findClass("com.google.android.ump.UserMessagingPlatform") != null) {
                                if (ServiceLocator.logEnabled) {
                                    Log.println(
                                        Log.DEBUG,
                                        "CAS.AI",
                                        "Consent Flow: Create Google User Messaging platform"
                                    )
                                }
                                // A creation failure is logged and leaves platform null, so the
                                // simple platform below is used instead.
                                try {
                                    platform = UmpConsentFactory.create(app)
                                } catch (e: Exception) {
                                    Log.println(Log.ERROR, "CAS.AI", "Consent Flow: Failed: $e")
                                }
                            }
                            if (platform == null && ServiceLocator.logEnabled) {
                                Log.println(
                                    Log.DEBUG,
                                    "CAS.AI",
                                    "Consent Flow: Google User Messaging platform not included in build"
                                )
                            }
                        }
                        // Every other flow mode, and any UMP attempt that produced no platform,
                        // ends up with SimpleConsentPlatform.
                        if (platform == null) {
                            if (ServiceLocator.logEnabled) {
                                Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Create Simple GDPR platform")
                            }
                            platform = SimpleConsentPlatform()
                        }
                        // The platform gets the flow's request parameters and listener before it
                        // is stored and posted, and its consentFlow is set to 3 whatever the
                        // provider's mode is.
                        platform.activity = null
                        platform.consentRequestParameters = flow.consentRequestParameters
                        platform.consentListener = flow.consentListener
                        platform.consentFlow = 3
                        // Storing the platform on the provider means that, while it stays set, a
                        // later task of type 12 takes the first branch and reports 13 instead of
                        // starting a second platform.
                        provider.consentActivity = platform
                        provider.isFlowActive = true
                        Scheduler.post(platform)
                    }
                }
            }
            13 -> {
                // The dismiss listener is absent, so invoking it fails and the failure is logged
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    Log.println(Log.ERROR, "CAS.AI", "Consent Flow: On dismiss listener" + C0_2.h(": ", e))
                }
            }
            // Marks the native asset view as selected.
            14 -> {
                val selectedView = payload as DslNativeAssetView
                selectedView.isSelected = true
            }
            // Starts loading the native source; any Throwable from startLoad is wrapped in an
            // AdLoadError and reported through the source's own error callback.
            15 -> {
                val source = payload as NativeAdSource
                try {
                    source.startLoad()
                } catch (e: Throwable) {
                    source.onLoadError(AdLoadError("Load source ad failed", e))
                }
            }
            // Asks each source in the list to collect signals, in list order. Every element must
            // be a NativeAdSource, and there is no catch here, so a throw from one source stops
            // the rest.
            16 -> {
                val adapters = payload as ArrayList<*>
                for (index in 0 until adapters.size) {
                    (adapters[index] as NativeAdSource).collectSignals()
                }
            }
            // Runs only when callbacks are registered; with none, the regulations are not
            // refreshed either.
            17 -> {
                val adManager = payload as MainAdAdapter
                val callbacks = adManager.expandCallbacks
                if (callbacks != null) {
                    val error = adManager.initError
                    val regulations = ServiceLocator.regulations
                    // Re-evaluate the applied regulations before notifying listeners
                    if (regulations.userConsent != 1 &&
                        ServiceLocator.consentManager.consentStatus <= 3 &&
                        regulations.privacyRegulation != "ccpa"
                    ) {
                        // The refresh happens only when user consent is not 1, the consent status
                        // is 3 or lower, and the regulation is not "ccpa". For example, user
                        // consent 1 skips the refresh whatever the status is.
                        regulations.refreshApplies()
                    }
                    // Each registered callback produces one log line, for success or failure, and
                    // a throw is caught per callback so the remaining callbacks still run.
                    callbacks.forEach { _ ->
                        try {
                            if (error == null) {
                                Log.d("CAS Sample", "Ad manager initialized")
                            } else {
                                Log.d("CAS Sample", "Ad manager initialization failed: $error")
                            }
                        } catch (e: Throwable) {
                            Log.println(Log.ERROR, "CAS.AI", adManager.logTag + ": Init listener" + C0_2.h(": ", e))
                        }
                    }
                    // Callbacks are cleared only after a successful init; after a failure they
                    // remain set for a later run of this task.
                    if (error == null) {
                        adManager.expandCallbacks = null
                    }
                }
            }
            // Records the Application on the context service only when none is set yet, so the
            // first one stored wins; an application context that is not an Application stores
            // null.
            18 -> {
                val context = payload as Application
                val service = ServiceLocator.contextService
                if (service.application == null) {
                    val app = context.applicationContext
                    service.application = app as? Application
                }
                // Context is applied only while the lowest bit of linkUserID is clear. For
                // example, linkUserID 2 applies it and 3 skips it.
                if (ServiceLocator.linkUserID and 0x1 != 0x1) {
                    // Provider apply Application context for services
                    try {
                        // Any Throwable from requireApplication, applyContext or setSDKStateInited
                        // is passed to C0_2.w rather than escaping run.
                        val application = service.requireApplication()
                        ServiceLocator.applyContext(application)
                        // setSDKStateInited runs while holding the ServiceLocator monitor, so it
                        // cannot interleave with other code that synchronizes on ServiceLocator.
                        synchronized(ServiceLocator) {
                            ServiceLocator.setSDKStateInited(application)
                        }
                    } catch (e: Throwable) {
                        C0_2.w(": ", 6, "Service: Apply context failed", e)
                    }
                }
            }
            // Types 19 to 28, and the else branch, each pass the payload to a static method of an
            // InMobi or Mintegral class and add nothing beyond the cast.
            19 -> {
                InMobiAudio.a(payload as InMobiAudio)
            }
            20 -> {
                A0_2.a(payload as A0_2)
            }
            21 -> {
                D4_2.a(payload as D4_2)
            }
            22 -> {
                // Here the payload is cast to Q5 but passed to M8.a.
                M8.a(payload as Q5)
            }
            23 -> {
                Sn.c(payload as Sn)
            }
            24 -> {
                W1_2.a(payload as W1_2)
            }
            25 -> {
                ci.a(payload as ci)
            }
            26 -> {
                hi.a(payload as hi)
            }
            27 -> {
                mo.a(payload as mo)
            }
            28 -> {
                z2_2.a(payload as z2_2)
            }
            else -> {
                // Every taskType not matched above, including negative values and values over 28,
                // lands here, so a stray type throws ClassCastException unless the payload is this
                // c_2 class.
                com.mbridge.msdk.config.component.common.network.connect.socket.c_2.a(
                    payload as com.mbridge.msdk.config.component.common.network.connect.socket.c_2
                )
            }
        }
    }
}
