/*
 * Bundles four untyped arguments with an integer kind into one Runnable, so a single class can
 * carry many unrelated four-argument actions to a thread or handler. run() casts first through
 * fourth to the types its kind expects, in a per-kind order that need not match the callee's
 * parameter order, and then performs one action. Most kinds forward straight to a static or
 * instance helper. Kind 6 reschedules work, kinds 21 and 22 drive the expand of a web view, and
 * kinds 23 and 24 wrap ad loading and showing with logging and failure callbacks. Any kind outside
 * 0 to 28 falls to the download-listener branch.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ads.InitListener
import androidx.work.impl.WorkDatabase
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.C0_2
import com.applovin.impl.d2_2
import com.applovin.impl.e2_2
import com.applovin.impl.f1
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.n2_2
import com.applovin.impl.r1
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.t2_2
import com.applovin.sdk.AppLovinAd
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.impl.d_2
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.ump.FormError
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.Ea
import com.ironsource.K2_2
import com.ironsource.adapters.inmobi.InMobiAdapter
import com.ironsource.adapters.inmobi.zz
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.adapters.yandex.banner.zr
import com.ironsource.h3
import com.ironsource.je
import com.ironsource.le
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.sdk.BannerSmashListener
import com.ironsource.re
import com.vungle.ads.internal.VungleInitializer
import com.vungle.ads.internal.downloader.DownloadRequest
import com.vungle.ads.internal.load.BaseAdLoader
import com.vungle.ads.internal.load.`BaseAdLoader$assetDownloadListener$1`
import com.yandex.div.core.images.DivImageDownloadCallback
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import common.CompositeHandler
import config.WorkConfig
import display.InterstitialPresenter
import expansion.ExpandController
import handlers.HandlerDispatcher
import model.WorkId
import org.json.JSONObject
import work.Scheduling
import work.WorkScheduler
import yads.kl1
import yads.ol1
import yads.pl1
import yads.tk1
import yads.vg0
import java.io.File

/**
 * Nothing checks kind when the object is built. An unmatched value only shows up when run()
 * reaches the final branch and its casts.
 */
class TaskDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (first as ol1).a(
                second as pl1,
                third as kl1,
                fourth as tk1
            )
            1 -> vg0.a(
                first as kotlin.jvm.internal.A_2,
                second as vg0,
                third as String,
                fourth as DivImageDownloadCallback
            )
            2 -> d_2.a(first as Ad, second as d_2, third as String, fourth as String)
            3 -> InMobiAdapter.e(
                first as Context,
                second as String,
                third as InMobiAdapter,
                fourth as zz
            )
            4 -> IronSourceNativeAdAdapter.a(
                first as IronSourceNativeAdAdapter,
                second as JSONObject,
                third as NativeAdSmashListener,
                fourth as String
            )
            5 -> zr.a(
                first as ISBannerSize,
                second as BannerSmashListener,
                third as BannerAdView,
                fourth as AdRequest
            )
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val c = first as List<WorkScheduler>
                val d = second as WorkId
                val e = third as WorkConfig
                val f = fourth as WorkDatabase
                // Every scheduler drops d's spec id before Scheduling.schedule runs over the same
                // list with the config and database. Cancellation for d has therefore finished on
                // all of them before scheduling is redone.
                for (e1 in c) e1.cancel(d.specId)
                Scheduling.schedule(e, f, c)
            }
            7 -> LevelPlayNativeAd.b(
                first as LevelPlayNativeAd,
                second as AdapterNativeAdData,
                third as AdapterNativeAdViewBinder,
                fourth as AdInfo
            )
            8 -> e2_2.b(first as e2_2,second as String, third as d2_2, fourth as JSONObject)
            9 -> f1.c(first as f1, second as com.applovin.impl.adview.a_2, third as Activity, fourth as Uri)
            10 -> f1.d(first as f1, second as AppLovinNativeAdImpl, third as Activity, fourth as Uri)
            11 -> com.applovin.impl.j.a(
                first as com.applovin.impl.j,
                second as com.applovin.impl.j.b_2,
                third as String,
                fourth as String
            )
            12 -> MaxFullscreenAdImpl.p(
                first as MaxFullscreenAdImpl,
                second as Activity,
                third as Context,
                fourth as com.applovin.impl.i
            )
            13 -> MaxFullscreenAdImpl.d(
                first as MaxFullscreenAdImpl,
                second as String,
                third as String,
                fourth as Activity
            )
            14 -> {
                val c = first as n2_2
                val d = second as ViewGroup
                // The ViewGroup arrives as second but is passed last, after the activity and the
                // observer.
                n2_2.c(
                    c,
                    third as Activity,
                    fourth as AppLovinFullscreenAdViewObserver,
                    d
                )
            }
            15 -> {
                val c = first as com.applovin.impl.privacy.cmp.a_2
                val d = second as FormError
                // The arguments are reordered here: third and fourth go first, followed by first
                // and second.
                com.applovin.impl.privacy.cmp.a_2.d(
                    third as com.applovin.impl.k0_2,
                    fourth as com.applovin.impl.privacy.cmp.a_2.a_3,
                    c,
                    d
                )
            }
            16 -> r1.e(
                first as r1,
                second as String,
                third as String,
                fourth as Throwable
            )
            17 -> EventServiceImpl.b(
                first as EventServiceImpl,
                second as String,
                third as Map<*, *>,
                fourth as MutableMap<String, Any>
            )
            18 -> com.applovin.impl.sdk.c_2.b(
                first as com.applovin.impl.sdk.c_2,
                second as File,
                third as com.applovin.impl.sdk.c_2.c_3,
                fourth as com.applovin.impl.sdk.c_2.a_2
            )
            19 -> ImageViewUtils.d(
                first as String,
                second as com.applovin.impl.sdk.k_2,
                third as ImageView,
                fourth as Uri
            )
            20 -> t2_2.C(
                first as AppLovinAdViewEventListener,
                second as AppLovinAd,
                third as AppLovinAdView,
                fourth as AppLovinAdViewDisplayErrorCode
            )
            21 -> {
                val c = first as InterstitialPresenter
                val d = second as View
                val e = third as com.velvovik.adapters.exchange.rendering.models.internal.a_2
                val callback = fourth as com.velvovik.adapters.exchange.rendering.mraid.methods.e_2
                // The four argument casts above sit outside the try and can escape run(). Inside
                // it, a failed cast of d or of the controller, or any error from the calls, is
                // only logged under the tag zu.
                try {
                    com.velvovik.adapters.exchange.a_2.b(
                        2,
                        "zu",
                        "mraidExpand"
                    )
                    val holder = d as com.velvovik.adapters.exchange.rendering.views.webview.j
                    val b1 = e.b
                    // The runnable built from the holder and e.b is posted through holder.post
                    // before the expand request below is sent to the bridge.
                    holder.post(com.velvovik.adapters.exchange.rendering.mraid.methods.f_2(holder, b1))
                    val o = c.controller as ExpandController
                    val b = e.b
                    // The callback given to the bridge is a CompositeHandler that pairs the
                    // controller with a kind 29 HandlerDispatcher. That dispatcher carries the
                    // presenter and the callback passed as fourth.
                    val expandCallback = HandlerDispatcher(29, c, callback)
                    (o.bridge as com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2)
                        .e(b, CompositeHandler(o, expandCallback))
                } catch (e1: Exception) {
                    C0_2.v(e1, StringBuilder("mraidExpand failed at displayViewInInterstitial: "), "zu")
                }
            }
            22 -> {
                val c = first as ExpandController
                val container = second as String?
                val context = third as Context
                val callback = fourth as HandlerDispatcher
                // This cast comes before the try, so a bridge of another type escapes run(). Every
                // failure after it is logged under the tag zw.
                val bridge = c.bridge as com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2
                try {
                    val g = bridge.g
                    val s = g.containerState as String?
                    if (TextUtils.isEmpty(s) || s == "loading" || s == "hidden" || s == "expanded") {
                        // Expansion is refused when the container state is null or empty, or is
                        // loading, hidden or already expanded. For example, a state of default
                        // moves on to expand, while any of the four refused cases only logs and
                        // returns.
                        com.velvovik.adapters.exchange.a_2.b(
                            2,
                            "zw",
                            "handleExpand: Skipping. Wrong container state: $s"
                        )
                    } else {
                        // The web view's current layout params are stored on the bridge before
                        // expand is called. If the web view is not the expected type, the cast
                        // throws and is caught below.
                        bridge.l = (c.webView as com.velvovik.adapters.exchange.rendering.views.webview.j)
                            .layoutParams
                        // A null container keeps g's existing url; only a non-null string replaces
                        // it.
                        if (container != null) {
                            g.url = container
                        }
                        c.expand(context, callback)
                    }
                } catch (e: Exception) {
                    C0_2.v(e, StringBuilder("Expand failed: "), "zw")
                }
            }
            23 -> {
                val c = first as com.velvovik.adapters.google.core.d_2
                val ad = second as com.velvovik.mediation.core.j
                val d = third as com.velvovik.adapters.google.wrapper.d_2
                val ad1 = d.c
                @Suppress("UNCHECKED_CAST")
                val callback = fourth as MediationAdLoadCallback<Any, Any>
                // The debug line is written only when both g_2.e() and g_2.p are true, so the
                // message is built only then. Priority 3 is Log.DEBUG.
                if (com.velvovik.internal.services.g_2.e()) {
                    if (com.velvovik.internal.services.g_2.p) {
                        val logTag = c.logTag
                        val s = "(D) Loaded ad content " + com.bumptech.glide.c_2.t(ad1.sourceId)
                        Log.println(3, "CAS.AI", logTag + ": " + s)
                    }
                }
                try {
                    // Formats whose g() is true get a freshly created view, forced to VISIBLE and
                    // stored as d.f before onSuccess(d). The NATIVE format gets a separate wrapper
                    // built from the ad's context and d. Every other format passes d itself to
                    // onSuccess.
                    val o = if (ad.format.g()) {
                        val view = (ad1 as com.velvovik.mediation.core.m_2).createView(ad.E(), d)
                        if (view.visibility != View.VISIBLE) {
                            view.visibility = View.VISIBLE
                        }
                        d.f = view
                        callback.onSuccess(d)
                    } else if (ad.format == com.velvovik.sdk.a_2.NATIVE)
                        callback.onSuccess(com.velvovik.adapters.google.wrapper.b_2(ad.context, d))
                    else callback.onSuccess(d)
                    // Whatever onSuccess returned in the taken branch is stored as d.e. If that
                    // value is not a MediationAdCallback, the cast throws and control moves to the
                    // catch below.
                    d.e = o as MediationAdCallback
                } catch (th: Throwable) {
                    val s = C0_2.k(th, StringBuilder(": "))
                    // Chooses the source name for the log: "null" when there is no ad, sourceName
                    // when sourceId is 32, and otherwise the id formatted by c_2.t.
                    val s1 = if (ad1 == null) "null"
                    else if (ad1.sourceId == 32) ad1.sourceName
                    else com.bumptech.glide.c_2.t(ad1.sourceId)
                    C0_2.x(
                        StringBuilder().append(c.logTag).append(" > ").append(s1)
                            .append(": Create ad wrapper failed"), s, 6, "CAS.AI"
                    )
                    callback.onFailure(com.velvovik.adapters.google.core.a_2.c)
                    ad1?.destroy()
                }
            }
            24 -> {
                val c = first as com.velvovik.adapters.ironsource.core.d_2
                val activity = second as Activity
                val ad = third as com.velvovik.mediation.core.a_2?
                val callback = fourth as AdapterAdInteractionListener
                try {
                    // The activity is stored on c first, so it stays set even when the cast or the
                    // show below fails.
                    c.f = activity
                    // A null ad, or one that is not a screen ad, throws at this cast. The catch
                    // then reports it as a show failure, just like an error from showScreen.
                    val screenAd = ad as com.velvovik.mediation.core.u_2
                    // The listener is set before showScreen is called, so c is in place for any
                    // callback the show triggers.
                    screenAd.setListener(c)
                    screenAd.showScreen(c)
                } catch (th: Throwable) {
                    val s = C0_2.k(th, StringBuilder(": "))
                    val s1 = if (ad == null) "null"
                    else if (ad.sourceId == 32) ad.sourceName
                    else com.bumptech.glide.c_2.t(ad.sourceId)
                    Log.println(6, "CAS.AI", c.logTag + " > " + s1 + ": Show screen failed" + s)
                    // The failure is reported with code 0 and the throwable's message, which may
                    // be null and is passed on as is.
                    callback.onAdShowFailed(0, th.message)
                }
            }
            25 -> InMobiSdk.a(
                first as Context,
                second as SdkInitializationListener,
                third as String,
                fourth as JSONObject
            )
            26 -> Ea.b(
                first as Ea,
                second as K2_2,
                third as h3,
                fourth as Long
            )
            27 -> re.h(
                first as je,
                second as Context,
                third as le,
                fourth as Context
            )
            28 -> VungleInitializer.a(
                first as VungleInitializer,
                second as Context,
                third as String,
                fourth as InitListener
            )
            else -> `BaseAdLoader$assetDownloadListener$1`.a(
                first as File,
                second as `BaseAdLoader$assetDownloadListener$1`,
                third as DownloadRequest,
                fourth as BaseAdLoader
            )
        }
    }
}
