/*
 * Adapts one object to many callback interfaces at once. Each instance wraps a target and a type
 * code, and every callback casts target to the class it expects; some callbacks branch on type to
 * pick among several targets. The secondary constructors fix the pairing, for example a
 * SharedPreferences gets 26, a DatabaseHelper 3 and a ClipData builder 9. A callback invoked on an
 * instance built for another purpose therefore fails with ClassCastException. The callbacks change
 * state on their target objects, never on the adapter itself.
 */
package webbridge

import accessibility.ViewCommand

import adloading.AdRegistry
import adloading.LoadContext

import android.app.Activity
import android.content.ClipData
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.work.impl.WorkDatabase

import app.callbacks.PeerCreator

import boundary.WidgetUtils

import com.applovin.impl.C0_2
import com.bumptech.glide.f_2
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.landalin.adverts.ReceiverComponent

import compat.ContentInfoHelper

import contentinfo.ContentInfoBuilder
import contentinfo.ContentInfoWrapper

import dbconnection.HelperConnection

import dbhelper.DatabaseHelper

import driver.Connection
import driver.ConnectionFactory

import holders.ValueHolder

import media.Preconditions

import mediation.AdRequest
import mediation.LoadListener

import mraid.ResizeHandler

import rewarded.RewardedAdWrapper
import rewarded.RewardedShowListener

import rewardedinterstitial.RewardedInterstitialAdWrapper
import rewardedinterstitial.RewardedInterstitialShowListener

import text.TextHelper

import video.FrameListener
import video.VideoEventTask
import video.VideoRenderer

import webmessage.MessageCallback
import webmessage.WebMessageData
import webmessage.WebMessageHandler

import java.lang.reflect.InvocationHandler
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

internal class CallbackAdapter(
    var target: Any?, val type: Int
) : WebMessageListenerBoundaryInterface, LoadListener, OnUserEarnedRewardListener, ConnectionFactory,
    FrameListener, ContentInfoBuilder, ViewCommand, MessageCallback,
    com.velvovik.adapters.exchange.rendering.mraid.handler.a_2,
    com.velvovik.adapters.exchange.rendering.utils.url.a_2, BiddingTokenCallback {

    constructor(type: Int) : this(null, type)

    /**
     * The ReceiverComponent argument is not kept; only the SharedPreferences becomes the target,
     * which the fallback branch of onUserEarnedReward writes to.
     */
    constructor(i1: ReceiverComponent, c: SharedPreferences) : this(c, 26)

    /**
     * The map is copied into a new HashMap and wrapped read-only, so later changes to map.b do not
     * reach this adapter.
     */
    constructor(map: f_2) : this(Collections.unmodifiableMap(HashMap(map.b)), 18)

    constructor(openHelper: DatabaseHelper) : this(openHelper, 3)
    constructor(workDatabase: WorkDatabase) : this(workDatabase, 27)

    constructor(z: Boolean) : this(AtomicBoolean(z), 17)

    constructor(view: TextView) : this(TextHelper(view), 28)

    /**
     * Only instances from this constructor hold a ContentInfo.Builder, which setUri, setSource,
     * setExtras and build require.
     */
    constructor(data: ClipData, i1: Int) : this(ContentInfoHelper.createBuilder(data, i1), 9)

    override fun a(s: String?) {
        when (type) {
            19 -> {
                // Type 19 proceeds only when f and its MRAID interface are present; it then copies
                // f into i, sets p and calls d, and otherwise it logs and skips.
                val interstitial = target as com.velvovik.adapters.exchange.rendering.interstitial.g_2
                val f = interstitial.f
                if (f != null && f.getMRAIDInterface() != null) {
                    // Fails when the expand properties are missing
                    interstitial.f.getMRAIDInterface().g!!
                    interstitial.i = interstitial.f
                    interstitial.p = true
                    interstitial.d()
                } else {
                    com.velvovik.adapters.exchange.a_2.b(
                        2,
                        "zz",
                        "handleExpandPropertiesResult: " +
                                "WebViewBase or MraidInterface is null. Skipping."
                    )
                }
            }

            21 -> {
                val resizeHandler = target as ResizeHandler
                // Defaults stand in for every key that is absent or not convertible, and a
                // JSONException still falls through to the resize. For example, input
                // {"width":320} resizes to 320 by 0 at offset 0,0 with offscreen allowed.
                var width = 0
                var height = 0
                var offsetX = 0
                var offsetY = 0
                var allowOffscreen = true
                try {
                    val jSONObject = JSONObject(s)
                    width = jSONObject.optInt("width", 0)
                    height = jSONObject.optInt("height", 0)
                    offsetX = jSONObject.optInt("offsetX", 0)
                    offsetY = jSONObject.optInt("offsetY", 0)
                    allowOffscreen = jSONObject.optBoolean("allowOffscreen", true)
                } catch (e: JSONException) {
                    com.velvovik.adapters.exchange.a_2.a(
                        "Resize",
                        "Failed to get resize values from JSON for MRAID: " + Log.getStackTraceString(e)
                    )
                }
                com.velvovik.adapters.exchange.a_2.b(
                    2,
                    "Resize",
                    "resize: x, y, width, height: $offsetX $offsetY $width $height"
                )
                // savedState is captured from the MRAID view before the resize runnable is posted
                // to the web view, so it holds the state from before that runnable runs.
                resizeHandler.savedState =
                    (resizeHandler.mraidView as com.velvovik.adapters.exchange.rendering.views.webview.mraid.b_2).i
                (resizeHandler.webView as com.velvovik.adapters.exchange.rendering.views.webview.j)
                    .post(
                        com.velvovik.adapters.exchange.rendering.mraid.methods.g_2(
                            resizeHandler, width, height, offsetX, offsetY, allowOffscreen
                        )
                    )
            }

            // Type 23 clears g and logs that a fallback follows; other types log first and then
            // clear b.
            23 -> {
                (target as com.velvovik.adapters.exchange.rendering.video.b_2).g = false
                com.velvovik.adapters.exchange.a_2.b(2, "zb", "Failed to handleUrl: $s. Handling fallback")
            }

            else -> {
                com.velvovik.adapters.exchange.a_2.b(2, "zz", "Failed to handleUrl: $s")
                (target as com.velvovik.adapters.exchange.rendering.views.browser.c_2).b = false
            }
        }
    }

    /**
     * Only type 19 gets the expand-properties prefix and tag; every other type is reported as a
     * resize failure, and C0_2.v receives the exception with the chosen builder and tag.
     */
    override fun b(e: Exception) {
        val builder: StringBuilder
        val s: String
        when (type) {
            19 -> {
                builder = StringBuilder("ExpandProperties failed: ")
                s = "zz"
            }

            else -> {
                builder = StringBuilder("executeGetResizeProperties failed: ")
                s = "Resize"
            }
        }
        C0_2.v(e, builder, s)
    }

    override fun onPostMessage(
        webView: WebView,
        handler: InvocationHandler,
        uri: Uri,
        isMainFrame: Boolean,
        replyHandler: InvocationHandler
    ) {
        val boundaryInterface =
            WidgetUtils.cast(WebMessageBoundaryInterface::class.java, handler) as WebMessageBoundaryInterface
        val ports = boundaryInterface.ports
        val portHolders = Array(ports.size) { i ->
            ValueHolder(24, false).apply {
                value =
                    WidgetUtils.cast(WebMessagePortBoundaryInterface::class.java, ports[i]) as WebMessagePortBoundaryInterface
            }
        }

        // With payload support, the payload type decides the content: 0 reads a string, 1 an array
        // buffer, and any other type yields null, so the message is dropped without calling the
        // handler. Without payload support the legacy data string is used.
        val messageData =
            if (WebFeatures.MESSAGE_PAYLOAD.isSupported()) {
                val messagePayload =
                    WidgetUtils.cast(
                        WebMessagePayloadBoundaryInterface::class.java,
                        boundaryInterface.messagePayload
                    ) as WebMessagePayloadBoundaryInterface
                when (messagePayload.type) {
                    0 -> {
                        WebMessageData(messagePayload.asString)
                    }

                    1 -> {
                        WebMessageData(messagePayload.asArrayBuffer)
                    }

                    else -> {
                        null
                    }
                }
            } else {
                WebMessageData(boundaryInterface.data)
            }

        if (messageData != null) {
            val replyBoundary: IsomorphicObjectBoundaryInterface =
                WidgetUtils.cast(JsReplyProxyBoundaryInterface::class.java, replyHandler) as JsReplyProxyBoundaryInterface
            // getOrCreatePeer returns the ReplyProxy already attached to the reply boundary or
            // creates one through PeerCreator, so the same reply boundary object yields the same
            // proxy.
            val replyProxy = replyBoundary.getOrCreatePeer(PeerCreator(replyBoundary, 1)) as ReplyProxy
            (target as WebMessageHandler).onPostMessage(webView, messageData, uri, isMainFrame, replyProxy)
        }
    }

    override fun scrollToPreviousPage(p0: View): Boolean {
        val viewPager = p0 as androidx.viewpager2.widget.b_2
        val pagerManager =
            target as com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.a_2
        // The page index comes from the view passed in, but the scroll is applied to
        // pagerManager.f, and only while its flag s is set; for currentItem 3 that calls e(2,
        // true).
        val previousItem = viewPager.currentItem - 1
        val pager = pagerManager.f as androidx.viewpager2.widget.b_2
        if (pager.s) {
            pager.e(previousItem, true)
        }
        // true is returned even when no scroll was made.
        return true
    }

    override fun build(): ContentInfoWrapper {
        val builder = target as ContentInfo.Builder
        return ContentInfoWrapper(ValueHolder(builder.build()))
    }

    override fun setUri(uri: Uri) {
        ContentInfoHelper.setUri(target as ContentInfo.Builder, uri)
    }

    override fun setSource(i1: Int) {
        ContentInfoHelper.setSource(target as ContentInfo.Builder, i1)
    }

    override fun resetPosition() {
        (target as VideoRenderer)
            .updateFrameCounters(0, 1)
    }

    override fun onAdLoaded() {
        when (type) {
            // Type 1 stores the loaded ad as a RewardedAdWrapper and other types store it as a
            // RewardedInterstitialAdWrapper, both keyed by the request's placementId in the
            // registry.
            1 -> {
                val loadContext = target as LoadContext
                val registry = loadContext.registry as AdRegistry
                val request = loadContext.request as AdRequest
                registry.loadedAds.put(
                    request.placementId,
                    loadContext.loadedAd as RewardedAdWrapper
                )
            }

            else -> {
                val loadContext = target as LoadContext
                val registry = loadContext.registry as AdRegistry
                val request = loadContext.request as AdRequest
                registry.loadedAds.put(
                    request.placementId,
                    loadContext.loadedAd as RewardedInterstitialAdWrapper
                )
            }
        }
    }

    override fun onSurfaceReady() {
        val videoRenderer = target as VideoRenderer
        Preconditions.requireNonNull(videoRenderer.outputSurface)
        val listener =
            videoRenderer.eventDispatcher
        val surface = videoRenderer.outputSurface
        val handler: Handler? = listener.handler
        // Without an event handler no event is posted, but surfaceNotified is still set.
        if (handler != null) {
            // The timestamp is taken here, when the surface becomes ready, not when the posted
            // VideoEventTask later runs.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(VideoEventTask(listener, surface, elapsedRealtime, 0))
        }
        videoRenderer.surfaceNotified = true
    }

    override fun open(fileName: String): Connection {
        // fileName is ignored; each call wraps the helper's writable database in a new
        // HelperConnection.
        return HelperConnection((target as DatabaseHelper).writableDatabase)
    }

    override fun getSupportedFeatures(): Array<String> {
        // The same two feature names are reported whatever the type.
        return arrayOf(
            "WEB_MESSAGE_LISTENER",
            "WEB_MESSAGE_ARRAY_BUFFER"
        )
    }

    override fun setExtras(bundle: Bundle) {
        ContentInfoHelper.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun zz() {
        // Type 23 only clears g; other types clear b on the browser target and finish its activity
        // a when one is set.
        when (type) {
            23 -> {
                val targetCall = target as com.velvovik.adapters.exchange.rendering.video.b_2
                targetCall.g = false
            }

            else -> {
                val browser = target as com.velvovik.adapters.exchange.rendering.views.browser.c_2
                browser.b = false
                val activity: Activity? = browser.a
                if (activity != null) {
                    activity.finish()
                }
            }
        }
    }

    override fun onBiddingTokenCollected(p0: String?) {
        val dataCallback =
            target as com.velvovik.mediation.core.i
        // A null token is passed on as an empty string.
        val p0str = p0 ?: ""

        (dataCallback as com.velvovik.internal.content.nativead.a_2).m0(p0str)
    }

    override fun onUserEarnedReward(p0: RewardItem) {
        // Types 2 and 5 forward the reward to their show listener's callback. Any other type, such
        // as 26 from the SharedPreferences constructor, logs it and stores admob_failed as false.
        when (type) {
            2 -> {
                val showListener = target as RewardedShowListener
                showListener.callback.onUserEarnedReward()
            }

            5 -> {
                val showListener = target as RewardedInterstitialShowListener
                showListener.callback.onUserEarnedReward()
            }

            else -> {
                Log.d("ADMOB", "The user earned the reward.")
                p0.amount
                p0.type
                val sharedPreferences: SharedPreferences = (target as SharedPreferences)
                // apply writes the change to the in-memory preferences at once and to disk in the
                // background, so the call does not block.
                sharedPreferences.edit()
                    .putBoolean("admob_failed", false).apply()
            }
        }
    }
}
