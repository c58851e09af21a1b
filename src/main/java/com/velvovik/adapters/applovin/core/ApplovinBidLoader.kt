/*
 * Connects an internal mediation request to an AppLovin MAX adapter bridge and filters the result
 * against a price floor. `validateLoad` gates each load by network name and by the floor carried
 * in the placement id. `startLoad` then binds the bridge, configures or reuses a content request
 * and registers this loader as its callback. `onAdRequestResult` rejects ads below the floor and
 * hands ordinary ads to the bridge's wrapper; for a bid it copies the request and loads the bid's
 * content, with this loader as the callback again. The fields are shared across these callbacks
 * under one lock, and `onAdRequestError` leaves an error for the next `validateLoad`.
 */
package com.velvovik.adapters.applovin.core

import adtypes.AdError2
import adtypes.AdSize
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.applovin.impl.C0_2
import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.velvovik.internal.bidding.BiddingAd
import com.velvovik.internal.content.nativead.NativeAdContent
import com.velvovik.internal.main.ManagerController
import com.velvovik.internal.services.DebugFlags
import com.velvovik.mediation.api.AdapterBridge
import com.velvovik.mediation.core.AdRequestEvent
import com.velvovik.mediation.core.BidAd2
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.sdk.AdFormat
import org.json.JSONObject
import settings.SdkParameters
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal class ApplovinBidLoader(
	private val networkName: String
) : AdapterBridge {

	/**
	 * Guards every field below; the methods release it before calling out to the bridge or
	 * wrapper.
	 */
	private val lock = ReentrantLock()
	/**
	 * A non-null value means a request is already running or loaded, so `startLoad` reuses it
	 * instead of creating another.
	 */
	private var contentAd: NativeAdContent? = null
	/**
	 * Holds a result that arrived through the callback, so a later `startLoad` can replay it.
	 */
	private var pendingAd: CoreAd? = null
	private var bridgeAdapter: CASBridgeMediationAdapter? = null
	/**
	 * Set by `onAdRequestError` and returned by `validateLoad` only once.
	 */
	private var lastError: MaxAdapterError? = null
	private var loadFinished = false

	fun validateLoad(
		bridgeAdapter: CASBridgeMediationAdapter,
		parameters: MaxAdapterResponseParameters
	): MaxAdapterError? {
		lock.withLock {
			// Validation runs only while the bound bridge has no active ad. A stored error from an
			// earlier request wins over the other checks, once.
			if (this.bridgeAdapter?.activeAd == null) {
				val error = lastError
				if (error != null) {
					lastError = null
					return error
				}
				// A missing key yields "empty", which differs from any real network name, so the
				// load is skipped with NO_FILL.
				val serverNetwork = parameters.serverParameters.getString("network_name", "empty")

				if (networkName != serverNetwork){
					if (DebugFlags.isDebugEnabled()) {
						Log.println(
							Log.WARN,
							"CAS.AI",
							"${getLogTag()}: (D) Load skipped for different network: $serverNetwork current $networkName"
						)
					}
					return MaxAdapterError.NO_FILL
				}
				val placementId: String = parameters.thirdPartyAdPlacementId
				// The floor is passed as the placement id, with either '.' or ',' as decimal separator
				val floor = try {
					placementId.toDouble()
				} catch (e: Throwable) {
					try {
						placementId.replace(',', '.').toDouble()
					} catch (e: Throwable) {
						null
					}
				}
				bridgeAdapter.floor = floor
				if (bridgeAdapter.floor == null){
					if (DebugFlags.isDebugEnabled()) {
						Log.println(Log.WARN, "CAS.AI", "${getLogTag()}: (D) Skip load with invalid floor")
					}
					return MaxAdapterError.INVALID_CONFIGURATION
				}
				return null
			}
			if (DebugFlags.isDebugEnabled() && DebugFlags.verboseLogs) {
				Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: (D) Skip load with ad already applied in bridge")
			}
			return MaxAdapterError.INTERNAL_ERROR
		}
	}

	fun startLoad(
		bridgeAdapter: CASBridgeMediationAdapter,
		parameters: MaxAdapterResponseParameters,
		adType: AdFormat,
		adFormat: MaxAdFormat
	) {
		// Locked and unlocked by hand so the replay below runs after the lock is released.
		lock.lock()
		this.bridgeAdapter = bridgeAdapter
		val contentAd = contentAd
		// When a request already exists, only a stored result is replayed; otherwise the call
		// returns and waits for that request's own callback.
		if (contentAd != null){
			val pendingAd = this.pendingAd
			lock.unlock()
			if (pendingAd != null){
				onAdRequestResult(contentAd, pendingAd)
			}
			return
		}
		// Stored before unlocking so a concurrent `startLoad` sees the running request.
		val content = ManagerController.request(adType, ManagerController.shared)
		this.contentAd = content
		lock.unlock()

		bridgeAdapter.wrapper?.let { wrapper ->
			if (DebugFlags.isDebugEnabled()){
				var logResponse = "(D) Load ${wrapper.adType.label} ad " +
						"${parameters.adUnitId}\nPlacement: ${parameters.thirdPartyAdPlacementId}" +
						"\nBid response: ${parameters.bidResponse?.take(50)}" +
						"\nServer: ${BundleUtils.toJSONObject(parameters.serverParameters)}"
				val local: Map<String, Any> = parameters.localExtraParameters
				if (local.isNotEmpty()){
					logResponse += "\nLocal: ${JSONObject(parameters.localExtraParameters)}"
				}
				Log.d("CAS.AI_C", logResponse)
			}
		}
		SdkParameters.prepareLoad()
		content.selectAdapter(33)

		// The default is 1; any other value marks the request as bid-only.
		if (parameters.customParameters.getInt("with_waterfall", 1) != 1) {
			content.putExtra(true, "cas_mediation_bid_only")
		}
		if (adType.isAdView()){
			var context: Context = bridgeAdapter.context
			val localParams = parameters.localExtraParameters
			val preferredWidth = localParams?.get("adaptive_banner_width") as? Int
			// An adaptive width is used only when positive; an optional positive max height
			// selects the inline size path.
			if (preferredWidth != null && preferredWidth > 0){
				val maxHeight = parameters.localExtraParameters?.get("inline_adaptive_banner_max_height") as? Int
				if (maxHeight != null && maxHeight > 0) {
					content.setupRequestAd(com.bumptech.glide.d_2.b0(preferredWidth, maxHeight))
				} else {
					val applicationContext = context.applicationContext
					if (applicationContext != null) {
						context = applicationContext
					}
					val normalize = if (preferredWidth < 0) {
						val windowManager = if (context is Activity) {
							context.windowManager
						} else {
							context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
						}
						val metric = DisplayMetrics()
						windowManager.defaultDisplay.getMetrics(metric)
						(metric.widthPixels / metric.density).roundToInt()
					} else {
						// The width is at least 320 dp, so 300 becomes 320 and 400 stays 400.
						max(preferredWidth, 320)
					}
					val height = try {
						android.support.v4.media.session.b_2.b0(normalize, context)
					} catch (e: Throwable) {
						// Fallback: estimate the adaptive banner height from the screen metrics
						val displayMetrics = context.resources.displayMetrics
						val widthDp = normalize.toFloat()
						val widthPx = displayMetrics.density * widthDp
						val widthPixels = displayMetrics.widthPixels
						val heightPixels = if (widthPx < widthPixels) {
							displayMetrics.heightPixels
						} else {
							// When the width exceeds the screen width, the long side is taken as
							// height if the width lies in the lower half of the gap between the
							// short and long sides.
							val shortSide = min(widthPixels, displayMetrics.heightPixels)
							val longSide = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
							if (widthPx - shortSide < (longSide - shortSide) / 2) longSide else shortSide
						}
						val heightLimit = min(90, (heightPixels / displayMetrics.density * 0.15f).roundToInt())
						val preferredHeight = when {
							normalize > 655 -> (widthDp / 728 * 90).roundToInt()
							normalize > 632 -> 81
							normalize > 526 -> (widthDp / 468f * 60f).roundToInt()
							normalize > 432 -> 68
							else -> (widthDp / 320 * 50).roundToInt()
						}
						// Clamped to the limit, but never below 50.
						max(min(preferredHeight, heightLimit), 50)
					}
					content.setupRequestAd(AdSize(normalize, height, 2))
				}
			} else {
				// Without an adaptive width, the size follows the MAX format, with BANNER for
				// anything other than LEADER and MREC.
				content.setupRequestAd(
					when(adFormat){
						MaxAdFormat.LEADER -> AdSize.LEADERBOARD
						MaxAdFormat.MREC -> AdSize.MEDIUM_RECTANGLE
						else -> AdSize.BANNER
					}
				)
			}
		} else if (adType == AdFormat.NATIVE){
			val localParams = parameters.localExtraParameters
			// Native extras are applied only when present with the expected type.
			val choicePriority = localParams?.get("admob_ad_choices_placement") as? Int
			if (choicePriority != null){
				content.priority = choicePriority
			}
			val mute = parameters.localExtraParameters?.get("cas_mute") as? Boolean
			if (mute != null){
				content.setEnabled(mute)
			}
		}

		// The callback is set before `initAdapter` so results reach this loader.
		content.setCallback(this)
		content.initAdapter()
	}

	override fun onAdRequestResult(request: MediationAdRequest, event: CoreAd) {
		lock.lock()
		// Stored first so a result arriving before a bridge is bound can be replayed by
		// `startLoad`.
		pendingAd = event
		val adapterBridge = bridgeAdapter
		if (adapterBridge == null) {
			lock.unlock()
			if (DebugFlags.isDebugEnabled()) {
				Log.println(Log.WARN, "CAS.AI", "${getLogTag()}: (D) Ad loaded but bridge is null")
			}
			return
		}
		val floor = adapterBridge.floor
		val parentWrapper = adapterBridge.wrapper
		if (floor == null || parentWrapper == null) {
			lock.unlock()
			// Each failure clears the bridge, so a new load must bind one again through
			// `startLoad`.
			adapterBridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
			bridgeAdapter = null
			return
		}
		// Example: with a floor of 1.5, an ad at 1.2 is reported as NO_FILL.
		if (event.costPerMille < floor) {
			// Skip load ad bellow floor
			lock.unlock()
			if (DebugFlags.isDebugEnabled() && DebugFlags.verboseLogs) {
				C0_2.x(
					StringBuilder().append(parentWrapper.getLogTag()).append(": ")
						.append("(D) Skip load ad bellow floor: $floor"),
					"", 2, "CAS.AI"
				)
			}
			adapterBridge.onLoadError(MaxAdapterError.NO_FILL)
			bridgeAdapter = null
			return
		}
		// Non-bid ads go straight to the wrapper, and the state is cleared so the next `startLoad`
		// creates a fresh request.
		if (event !is BidAd2) {
			adapterBridge.activeAd = event
			pendingAd = null
			contentAd = null
			lock.unlock()
			if (DebugFlags.isDebugEnabled() && DebugFlags.verboseLogs) {
				val logTag = parentWrapper.getLogTag()
				val message = "(D) Loaded ad content " + com.bumptech.glide.c_2.t(event.sourceId)
				Log.println(Log.DEBUG, "CAS.AI", "$logTag: $message")
			}
			// The two extra parameters are set with empty values only when the integration is
			// enabled and an sdk exists.
			if (MaxIntegration.isEnabled) {
				val sdk = MaxIntegration.sdk
				if (sdk != null) {
					SdkParameters.setExtraParameter("saf", "", sdk)
					SdkParameters.setExtraParameter("saui", "", sdk)
				}
			}
			parentWrapper.onAdRequestResult(request, event)
			return
		}
		pendingAd = null
		if (DebugFlags.isDebugEnabled() && DebugFlags.verboseLogs) {
			Log.println(Log.DEBUG, "CAS.AI", "${parentWrapper.getLogTag()}: (D) Select loaded bid and try load ad content")
		}

		// A bid yields a copy of the request, set to the bid's source, unit, price and bid
		// response. That copy reports back through this loader's callbacks.
		val ad = if (event is BiddingAd){
			event.content.copy()
		} else {
			(request as NativeAdContent).copy()
		}
		ad.selectAdapter(event.sourceId)
		ad.unitId = event.unitId
		ad.costPerMille = event.costPerMille
		ad.bidResponse = event.bidResponse
		ad.setCallback(this)
		contentAd = ad
		lock.unlock()
		try {
			event.loadAdContent(ad, 0.001, 5)
		} catch (e: Throwable) {
			// If the bridge was already cleared, the failure is dropped without a report.
			val failedBridge = bridgeAdapter ?: return
			failedBridge.wrapper?.let {
				val reason = C0_2.k(e, StringBuilder(": "))
				Log.println(Log.ERROR, "CAS.AI", "${it.getLogTag()}: Load ad content failed$reason")
			}
			failedBridge.onLoadError(MaxAdapterError.INTERNAL_ERROR)
			contentAd = null
			bridgeAdapter = null
		}
	}

	override fun onAdRequestError(request: MediationAdRequest?, error: AdError2) {
		val adm = error.code

		// Codes 1, 3, 8 and 9 map to fixed errors; code 10 and all others keep the original code
		// and message.
		val riseError = when (adm) {
			1 -> MaxAdapterError.AD_EXPIRED
			3 -> MaxAdapterError.NO_FILL
			8 -> MaxAdapterError.TIMEOUT
			9 -> MaxAdapterError.NO_CONNECTION
			10 -> MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, adm, error.message)
			else -> MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, adm, error.message)
		}

		// The error state is written under the lock, which this thread may already hold.
		lock.lock()
		// Kept even when no bridge is bound, so the next `validateLoad` returns it.
		lastError = riseError
		contentAd = null
		val adapterBridge = this.bridgeAdapter
		bridgeAdapter = null
		lock.unlock()
		adapterBridge?.onLoadError(riseError)
	}

	override fun getLogTag(): String {
		// Falls back to "Unbind" while no bridge or wrapper is bound.
		return bridgeAdapter?.wrapper?.getLogTag() ?: "Unbind"
	}

	override fun onAdRequestEvent(request: NativeAdContent, event: AdRequestEvent?) {
		// Request events need no handling here
	}
}
