/*
 * Drives one ad request for a single format through a mediation adapter. It resolves the adapter
 * and unit id, optionally collects bidding signals, runs the format-specific load on the main or a
 * background thread, and reports the loaded ad or error to a weakly held bridge. Two LoadingHolder
 * fields hold the ad callback and the signal callback; whichever is set decides whether an outcome
 * goes to the bidding flow or the load flow. Requests of one format are serialized through a
 * per-format LoadQueue on the main adapter, and finishQueue passes control to the next queued
 * content. Params are guarded by lock, and queue state by queue.lock.
 */
package com.velvovik.internal.content.nativead

import android.content.ActivityNotFoundException
import android.support.v4.media.session.b_2
import android.util.Log

import com.applovin.impl.C0_2
import com.applovin.impl.S0_2
import com.bumptech.glide.c_2
import com.velvovik.adapters.exchange.api.exceptions.AdException
import com.velvovik.adapters.exchange.rendering.loading.LoadingHolder
import com.velvovik.adapters.exchange.rendering.mraid.methods.MraidCallbackTask
import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.LoadQueue
import com.velvovik.internal.bidding.BidRequest
import com.velvovik.internal.content.AdContent
import com.velvovik.internal.content.AdContentInfo
import com.velvovik.internal.content.ContentCallback
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.content.SourceConfig
import com.velvovik.internal.http.HttpRequestTask
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.NoAdapter
import com.velvovik.internal.services.DebugFlags
import com.velvovik.mediation.LoadedAd
import com.velvovik.mediation.api.AdapterBridge
import com.velvovik.mediation.core.AdAdapter
import com.velvovik.mediation.core.AdEventListener
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AppOpenRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.DeferredAd
import com.velvovik.mediation.core.InterstitialRequest
import com.velvovik.mediation.core.LoaderListener
import com.velvovik.mediation.core.NativeRequest
import com.velvovik.mediation.core.RewardedRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.SdkBase
import ads.AdError
import ads.AdCallback
import utils.MediationUtils
import tasks.LoadTask
import httpclient.RequestBuilder

import org.json.JSONException

import java.lang.ref.WeakReference

/**
 * Implements several request interfaces at once and casts itself to BannerRequest,
 * InterstitialRequest and others, so a subclass must implement the interface its format dispatches
 * to. Otherwise the cast in loadByFormat throws ClassCastException, which startLoad reports as a
 * loader exception.
 */
internal abstract class NativeAdContent(
    final override var format: AdFormat,
    casId: String
) : AdContent(casId), NativeRequest, AdRequest2, AdRequestInfo {

    /**
     * Filled lazily by getOrCreateAdapter, or set by selectAdapter and copy; null means no adapter
     * has been resolved yet.
     */
    var adapter: AdAdapter? = null

    /**
     * Expected price; it is copied onto a loaded ad only when that ad reports zero price and
     * non-zero revenuePrecision.
     */
    var costPerMille: Double = .0
    /**
     * When non-null, a loaded ad given this content's price gets revenuePrecision 1 instead of 2.
     */
    final override var bidResponse: String? = null

    /**
     * Weak reference to the AdapterBridge that receives load results; cleared after success, and
     * after failure unless the error code is 8.
     */
    val callbackHolder = LoadingHolder(null)
    /**
     * Weak reference to the BidRequest while signals are being collected; while set, errors go to
     * onSignalsFailed instead of the ad bridge.
     */
    val biddingHolder = LoadingHolder(null)

    /**
     * Empty until initAdapter fills it from parameters or generateUnitId; it is also pushed into
     * loaded ads whose own unitId is empty.
     */
    final override var unitId: String = ""

    /**
     * Copied between contents by copyFromRequest; this class does not read it otherwise.
     */
    var priority: Int = 1

    private var enabled: Boolean = true
    override val isEnabled: Boolean
        get() = enabled

    /**
     * Open so subclasses can react to the change; copyFromRequest goes through it rather than
     * writing the field.
     */
    open fun setEnabled(value: Boolean) {
        enabled = value
    }

    final override val costPerMilleValue: Double
        get() = costPerMille

    /**
     * Unchecked cast that throws ClassCastException when the concrete subclass is not a
     * BannerRequest.
     */
    final override fun getNativeAd(): BannerRequest = this as BannerRequest

    open fun canReplace(other: NativeAdContent) = true

    final override val loaderListener: LoaderListener
        get() = this as LoaderListener

    final override fun getContent(): NativeAdContent = this

    /**
     * Null once the bridge has been collected or cleared by setCallback(null); several methods
     * treat null as the request having already completed.
     */
    val callback: AdapterBridge?
        get() = callbackHolder.reference?.get() as AdapterBridge?

    final override fun getParameter(key: String): Any? {
        // Mediation request parameters win; the base lookup is used only when there is no
        // mediation request or it returns null for the key.
        return mediationRequest?.getParameter(key) ?: super.getParameter(key)
    }

    /**
     * Falls back to the format display name, then ' > ', then the adapter tag or '(Adapter not
     * set)'.
     */
    final override val logTag: String
        get() = callback?.logTag ?: "${format.displayName} > ${
            adapter?.logTag ?: "(Adapter not set)"
        }"

    abstract fun processRequest(request: AdCallback)

    /**
     * Entry point for a request. With a signal callback registered, it runs signal collection for
     * the adapter; without one, it goes straight to a normal load through startLoadRequest.
     */
    fun collectSignals() {
        val signalCallback = biddingHolder.reference?.get() as BidRequest?
        if (signalCallback != null) {
            // Stores the callback again as a fresh weak reference so that onSignalsCollected and
            // onLoadError can find it.
            setSignalCallback(signalCallback)
            // On null, getOrCreateAdapter has already called onLoadError, which sees the signal
            // callback and fails the signals.
            val adapter = getOrCreateAdapter() ?: return
            val task = S0_2(this, adapter, signalCallback, 6)
            val config = adapter.config
            // in_ui_signals defaults to 1 only for config formatType 10. A value of 1 runs
            // collection on the main thread; any other value uses a worker thread.
            if (config.getIntParam(
                    if (config.formatType == 10) 1 else 0,
                    "in_ui_signals"
                ) == 1
            ) SdkBase.runOnMainThread(task) else SdkBase.runOnWorkerThread(task)
        } else startLoadRequest()
    }

    /**
     * Maps format.typeId to an adapter overload: 0, 5 and 6 load as banner, 1 as interstitial, 2
     * as rewarded, 3 as app open and 4 as this native request. Any other id reports error code 10
     * and returns null. Exceptions propagate to startLoad, which turns them into load errors.
     */
    @Throws(AdException::class, JSONException::class)
    open fun loadByFormat(adapter: AdAdapter): AdEventListener? {
        return when (format.typeId) {
            0, 5, 6 -> adapter.loadAd(this as BannerRequest)
            1 -> adapter.loadAd(this as InterstitialRequest)
            2 -> adapter.loadAd(this as RewardedRequest)
            3 -> adapter.loadAd(this as AppOpenRequest)
            4 -> adapter.loadAd(this)
            else -> {
                onFormatNotImplemented()
                null
            }
        }
    }

    fun onFormatNotImplemented() {
        // Code 10 is also used by initAdapter when a required unit id is missing.
        onLoadError(AdError(10, "Format not implemented"))
    }

    /**
     * Passes a null request, so onAdLoaded reports this content itself as the request.
     */
    fun loadContent(content: LoadedAd) = onAdLoaded(null, content)

    fun onSignalsCollected(token: String) {
        ensureActive()
        val bidCallback = biddingHolder.reference?.get() as BidRequest?
        if (bidCallback != null) {
            // Cleared before delivery, so a later onLoadError no longer takes the bidding branch;
            // exceptions from the callback are logged, not rethrown.
            setSignalCallback(null)
            if (DebugFlags.logEnabled) {
                C0_2.x(
                    StringBuilder().append(logTag).append(": ")
                        .append("Signals [" + elapsedMillis() + " ms]: " + token.replace('\n', ' ')),
                    "", 3, "CAS.AI"
                )
            }
            try {
                bidCallback.onSignalsCollected(token)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": Signal success" + C0_2.h(": ", e))
            }
        } else Log.println(Log.WARN, "CAS.AI", "$logTag: Collect signals success but callback is not set")
    }

    /**
     * Checks that the bridge is alive and creates the adapter's loader. It tells the bridge about
     * the loader even when it is null, then starts loader work and posts deferred ads to the main
     * thread.
     */
    fun startLoad() {
        if (callback == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Callback lost due loading process")
            // No one waits for this content any more, so it only releases its queue slot.
            finishQueue(null)
            return
        }
        val adapter = getOrCreateAdapter()
        if (adapter != null) {
            if (DebugFlags.logEnabled) {
                val price = DebugFlags.priceFormat.format(costPerMille)
                val thread = if (SdkBase.isMainThread()) "UI" else "BG"
                // A bid response is cut to 40 characters, stripped of newlines and always suffixed
                // with '...'.
                val response = bidResponse?.take(40)?.replace("\n", "")?.plus("...") ?: ""
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: Load Ad [$unitId; \$$price; $thread; $response]"
                )
            }
            // Recorded right before the adapter call.
            startTime = System.currentTimeMillis()
            val loader: AdEventListener?
            try {
                loader = loadByFormat(adapter)
            } catch (e: ActivityNotFoundException) {
                onLoadError(AdError(0, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                onLoadError(ContentLoadException("Adapter loader exception", e))
                return
            }
            // The bridge learns of the loader before any loading starts, including a null loader
            // from an unimplemented format.
            callback?.onLoaderCreated(this, loader)
            if (loader != null) {
                // Fills the unit id and source defaults on the loader before it starts work.
                if (loader is CoreAd) applyAdDefaults(loader)
                if (loader is AdLoadWork) {
                    try {
                        loader.startLoading(this)
                    } catch (e: ActivityNotFoundException) {
                        onLoadError(AdError(0, "Required context (Activity) not found"))
                        return
                    } catch (e: Throwable) {
                        onLoadError(ContentLoadException("Loader Work exception", e))
                        return
                    }
                }
                // Deferred loaders are also posted to the main thread as a LoadTask.
                if (loader is DeferredAd) {
                    SdkBase.runOnMainThread(LoadTask(20, loader, this))
                }
            }
        }
    }

    /**
     * Schedules the actual load. It verifies the bridge, stores it again, requires an adapter that
     * is already set, and posts an MraidCallbackTask to the main or a background thread.
     */
    fun startLoadRequest() {
        val bridge = callback
        if (bridge == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Callback lost due loading process")
            finishQueue(null)
            return
        }
        setCallback(bridge)
        val adapter = adapter
        // No adapter is created here, so one must already have been set, for example by
        // initAdapter, selectAdapter or copy.
        if (adapter == null) {
            onLoadError(ContentLoadException("Not set required info to load ad", Error()))
            return
        }
        if (adapter is MainAdAdapter && bridge is ContentCallback) {
            val contentCallback: ContentCallback = bridge
        }
        val task = MraidCallbackTask(this, 15)
        val config = adapter.config
        val formatFlag = format.flag
        // Networks that load this format on the UI thread by default
        val defaultFlag = when (config.formatType) {
            0 -> if (format != AdFormat.NATIVE) formatFlag else 0
            2, 26 -> if (!format.isAdView) formatFlag else 0
            10 -> formatFlag
            else -> 0
        }
        // in_ui_load is a bit mask, and the load goes to the main thread only when every bit of
        // this format's flag is set. Example: with flag 4, a mask of 6 loads on the UI thread and
        // a mask of 3 does not.
        if ((config.getIntParam(defaultFlag, "in_ui_load") and formatFlag) == formatFlag) {
            SdkBase.runOnMainThread(task)
        } else SdkBase.runInBackground(task)
    }

    /**
     * Resolves the adapter and, when unitId is still empty and the adapter is not the main
     * adapter, the unit id. It then copies the adapter config with this content's params and loads
     * it; any failure ends in onLoadError.
     */
    fun initAdapter() {
        val adapter = getOrCreateAdapter()
        if (adapter != null) {
            if (unitId.isEmpty() && adapter !is MainAdAdapter) {
                val config = adapter.config
                val networkId = config.formatType
                // For config formatType 2, 7, 13, 26, 31 and 33 no unit id is looked up and one is
                // generated. All others try the network-specific key first and then the generic
                // 'id'.
                val unitIdKey = if (networkId != 2 && networkId != 7 && networkId != 13 &&
                    networkId != 26 && networkId != 31 && networkId != 33
                ) "id" else null
                if (unitIdKey == null) unitId = generateUnitId() else {
                    val networkKey = when (networkId) {
                        0 -> "AdUnit"
                        1, 4 -> "PlacementID"
                        5 -> "zoneID"
                        10 -> "PlacementID"
                        else -> null
                    }
                    // Example: formatType 5 tries key 'zoneID' and then 'id'. If neither is found,
                    // the error names 'zoneID', because the message prefers the network key.
                    if ((networkKey == null || !resolveUnitId(config, networkKey)) &&
                        !resolveUnitId(config, unitIdKey)
                    ) {
                        onLoadError(
                            AdError(
                                10,
                                "Required ${format.displayName} Unit Id not set for key '${networkKey ?: unitIdKey}'"
                            )
                        )
                        return
                    }
                }
            }
            try {
                // copyWith may return null; then nothing is loaded and no error is reported.
                val adapterConfig = adapter.config.copyWith(casId, this)
                if (adapterConfig != null) {
                    // Fills only an unset mediation request and never replaces one already on the
                    // config.
                    if (adapter.config.mediationRequest == null) {
                        adapter.config.mediationRequest = mediationRequest
                    }
                    // Params are read under lock because onLoadError and onAdLoaded remove entries
                    // from the same map.
                    synchronized(lock) {
                        val currentParams = params
                        if (currentParams != null) {
                            for ((key, value) in currentParams) {
                                // putParam takes the value first and the key second.
                                adapterConfig.putParam(value, key)
                            }
                        }
                    }
                    adapterConfig.load()
                }
            } catch (e: Throwable) {
                onLoadError(ContentLoadException("Initialize adapter exception", e))
            }
        }
    }

    /**
     * Caches a created adapter. A null factory result and NoAdapter.instance both report an error,
     * the latter with code 7, and return null, so callers need only a null check.
     */
    fun getOrCreateAdapter(): AdAdapter? {
        val currentAdapter = adapter
        if (currentAdapter != null) return currentAdapter

        val newAdapter = mediationRequest?.defaults?.createAdapter(true)
        return if (newAdapter == null) {
            onLoadError(ContentLoadException("Not set required info to load ad", Error()))
            null
        } else if (newAdapter === NoAdapter.instance) {
            onLoadError(AdError(7, null))
            null
        } else {
            adapter = newAdapter
            newAdapter
        }
    }

    /**
     * Looks up the Unit Id for [id] in the parameters and stores it to [unitId].
     * A Unit Id defined for the native variant of the format switches [format] to NATIVE.
     * @return `true` if the Unit Id was found
     */
    fun resolveUnitId(meta: SourceConfig, id: String): Boolean {
        var mediationId: Any? = null
        if (format != AdFormat.NATIVE) {
            // With format prefix P and native prefix N, key 'id' first tries 'P_N_id'; ad-view
            // formats then also try 'P_Nid'.
            val prefix = "${format.paramPrefix()}_${AdFormat.NATIVE.paramPrefix()}"
            mediationId = getParameter("${prefix}_$id")
            if (mediationId == null && format.isAdView && id == "id") {
                mediationId = getParameter("$prefix$id")
            }
            // The switched format also changes later steps, such as the loadByFormat branch and
            // the finishQueue index.
            if (mediationId != null) format = AdFormat.NATIVE
        }
        if (mediationId == null) {
            // The 'mrec' suffix is added only for MEDIUM_RECTANGLE while
            // MainRegistry.isMrecEnabled is false, and uniq_mrec defaults to 1 for the listed
            // formatTypes. Example: formatType 5 with key 'id' looks up 'P_idmrec'.
            val mrecPostfix = if (!MainRegistry.isMrecEnabled && format == AdFormat.MEDIUM_RECTANGLE) {
                val networkId = meta.formatType
                val uniqueByDefault = if (networkId == 1 || networkId == 5 || networkId == 11 ||
                    networkId == 14 || networkId == 16 || networkId == 24 || networkId == 27 ||
                    networkId == 29 || networkId == 19 || networkId == 20
                ) 1 else 0
                if (meta.getIntParam(uniqueByDefault, "uniq_mrec") == 1) "mrec" else ""
            } else ""
            mediationId = getParameter("${format.paramPrefix()}_$id$mrecPostfix")
        }
        if (mediationId != null) {
            unitId = mediationId.toString()
            return true
        }
        return false
    }

    /**
     * Only a weak reference is kept, so the bridge must be held elsewhere; otherwise callback
     * turns null and the load ends as lost.
     */
    fun setCallback(value: AdapterBridge?) {
        callbackHolder.reference = if (value != null) WeakReference(value) else null
    }

    fun setSignalCallback(value: BidRequest?) {
        biddingHolder.reference = if (value != null) WeakReference(value) else null
    }

    /**
     * Fills only an empty unitId. For sourceId 33, the source id comes from the mediation request
     * defaults, with their sourceName when that id is 32; without a mediation request it comes
     * from the adapter's config formatType.
     */
    fun applyAdDefaults(ad: CoreAd) {
        if (ad.unitId.isEmpty()) {
            ad.unitId = unitId
        }
        if (ad.sourceId == 33) {
            val localMediationRequest = mediationRequest
            if (localMediationRequest != null) {
                val defaults = localMediationRequest.defaults
                ad.sourceId = defaults.sourceId
                if (defaults.sourceId == 32) {
                    ad.sourceName = defaults.sourceName()
                }
            } else adapter?.let { currentAdapter ->
                ad.sourceId = currentAdapter.config.formatType
            }
        }
    }

    /**
     * Has two routes. While a signal callback is set, the error fails signal collection and the
     * method returns. Otherwise the error goes to the ad bridge, after a loss notice when a loss
     * URL is pending.
     */
    final override fun onLoadError(error: AdError) {
        val code = error.code
        val bidCallback = biddingHolder.reference?.get() as BidRequest?
        if (bidCallback != null) {
            super.onLoadError(error)
            setSignalCallback(null)
            try {
                bidCallback.onSignalsFailed(error)
            } catch (t: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": Signal failure" + C0_2.h(": ", t))
            }
            return
        }
        super.onLoadError(error)
        val adCallback = callback
        if (adCallback == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Ad load failure after request completed")
            finishQueue(null)
            return
        }
        // Code 8 keeps the bridge attached so this content can still report a later result; any
        // other code detaches it.
        if (code != 8) {
            setCallback(null)
        }
        // Removing the URL under lock means each stored loss URL is sent at most once.
        val lossUrl = synchronized(lock) {
            params?.remove("cas_loss_url")
        }
        if (lossUrl != null) {
            val url = lossUrl.toString()
            // A URL that still holds the unreplaced ${AUCTION_LOSS} macro is dropped without a
            // request.
            if (!url.contains("\${AUCTION_LOSS}")) {
                if (DebugFlags.logEnabled) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Loss notice on load content failed")
                }
                val buildRequest = RequestBuilder()
                buildRequest.setUrl(url)
                b_2.U(buildRequest)
                HttpRequestTask(buildRequest, this, 0).run()
            }
        }
        try {
            val tempMediationRequest = mediationRequest
            if (tempMediationRequest != null) {
                val tempDefaults = tempMediationRequest.defaults
                // Example: an error with code 10 and message 'X' is reported as 'N: X' when the
                // mediation defaults have name N, a source id other than 33 and a key not starting
                // with 'Core'.
                if (code == 10 && tempDefaults.sourceId != 33 &&
                    !tempMediationRequest.key.startsWith("Core")
                ) {
                    adCallback.onAdFailedToLoad(
                        this,
                        AdError(code, tempDefaults.name + ": " + error.message)
                    )
                    return
                }
            }
            // Exceptions thrown by the bridge are logged so they cannot escape the error path.
            adCallback.onAdFailedToLoad(this, error)
        } catch (t: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", logTag + ": Load failure" + C0_2.h(": ", t))
        }
    }

    /**
     * Fills defaults on the loaded ad and destroys it if the bridge is gone. It then moves the bid
     * creative id and params into the ad, derives its price and detaches the bridge before handing
     * the ad over.
     */
    fun onAdLoaded(request: AdRequest2?, content: CoreAd) {
        ensureActive()
        applyAdDefaults(content)
        val adCallback = callback
        if (adCallback == null) {
            val sdk = if (content.sourceId == 32) content.sourceName else c_2.t(content.sourceId)
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag > $sdk: Ad loaded after request completed. Ad destroying cause request callback not set."
            )
            try {
                content.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": On Destroy" + C0_2.h(": ", e))
            }
            return
        }
        // cas_bid_crid is consumed once and only fills a missing creativeId.
        val creativeIdentifier = synchronized(lock) {
            params?.remove("cas_bid_crid")
        } as? String
        if (creativeIdentifier != null && content.creativeId == null) {
            content.creativeId = creativeIdentifier
        }
        synchronized(lock) {
            val currentParams = params
            // Existing extras receive every param. Without extras, a new AdContentInfo is built
            // from a copy of params, unless the ad is a BidAd or there is no mediation request.
            if (currentParams != null && currentParams.isNotEmpty()) {
                content.extras?.let { extras ->
                    for ((key, value) in currentParams) {
                        extras.putParam(value, key)
                    }
                }
            }
            val localMediationRequest = mediationRequest
            if (localMediationRequest != null && content.extras == null && content !is BidAd) {
                val augmentedExtraParams = params?.let {
                    if (it.isNotEmpty()) HashMap(it) else null
                }
                // An ad whose source id differs from the mediation defaults is labelled 'Lost',
                // with defaults looked up by the ad's own source id.
                content.extras = if (localMediationRequest.defaults.sourceId == content.sourceId) {
                    AdContentInfo(
                        augmentedExtraParams,
                        localMediationRequest.key,
                        "cas",
                        localMediationRequest.defaults
                    )
                } else {
                    AdContentInfo(
                        augmentedExtraParams,
                        "Lost",
                        "cas",
                        MediationUtils.findDefaults(content.sourceId)
                    )
                }
            }
        }
        // Example: an ad reporting price 0.0 and revenuePrecision 3, with costPerMille 1.5 here,
        // gets price 1.5 and precision 2, or 1 when a bid response exists. An ad with precision 0
        // keeps price 0.0.
        if (content.costPerMille == 0.0 && content.revenuePrecision != 0 &&
            content !is BidAd
        ) {
            content.costPerMille = costPerMille
            content.revenuePrecision = if (bidResponse == null) 2 else 1
        }
        if (DebugFlags.logEnabled) {
            val sdk = if (content.sourceId == 32) content.sourceName else c_2.t(content.sourceId)
            val kind = if (content is BidAd) "Bid " else "Content loaded "
            val price = DebugFlags.priceFormat.format(content.costPerMille)
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag > $sdk: $kind\$$price [${elapsedMillis()} ms]"
            )
        }
        // Detached before delivery, so a second load result finds no callback and is destroyed
        // instead of being reported twice.
        setCallback(null)
        adCallback.onAdLoaded(request ?: this, content)
    }

    /**
     * Releases this content from the load queue of its format.
     * With an [error] every queued content fails with it.
     */
    fun finishQueue(error: AdError?) {
        val mainAdapter = MainRegistry.findAdapter(casId) ?: return
        // Ad-view formats share queue index 0, and other formats use their typeId; a missing queue
        // is created on demand.
        val index = if (format.isAdView) 0 else format.typeId
        var queue = mainAdapter.loadQueues[index]
        if (queue == null) {
            queue = LoadQueue(14)
            mainAdapter.loadQueues[index] = queue
        }
        if (error == null) {
            synchronized(queue.lock) {
                val currentAd = queue.current as NativeAdContent?
                if (currentAd == null || this === currentAd || currentAd.callback == null) {
                    val pending = queue.queue as ArrayDeque<Any?>
                    if (pending.isEmpty()) {
                        if (DebugFlags.logEnabled) {
                            Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Load queue done with empty")
                        }
                        queue.current = null
                        (queue.waiting as ArrayList<*>).clear()
                        return
                    }
                    queue.current = null
                    // Pops entries until one with a live callback is current, dropping the others.
                    // If all are dead, the last one stays current; its startLoadRequest then finds
                    // no callback and calls finishQueue again, which empties the queue.
                    while (pending.isNotEmpty()) {
                        if ((queue.current as NativeAdContent?)?.callback != null) break
                        queue.current = pending.removeFirst() as NativeAdContent
                    }
                    val next = queue.current as NativeAdContent?
                    if (next != null) {
                        val nextCallback = next.callback
                        if (nextCallback is ContentCallback) {
                            val contentCallback: ContentCallback = nextCallback
                        }
                        // The next content stays current and starts its load.
                        next.startLoadRequest()
                    }
                    if (DebugFlags.logEnabled) {
                        Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Load queue done")
                    }
                    return
                }
                if (DebugFlags.logEnabled) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Load queue completed not active request")
                }
                callback?.let { (queue.waiting as ArrayList<Any?>).remove(it) }
            }
            return
        }
        // With an error, the queue is swapped out under the lock, and each pending content fails
        // outside it, so onLoadError never runs while queue.lock is held. The current entry is
        // only cleared, not failed.
        val target: ArrayDeque<Any?>
        synchronized(queue.lock) {
            target = queue.queue as ArrayDeque<Any?>
            queue.queue = ArrayDeque<Any?>()
            queue.waiting = ArrayList<Any?>()
            queue.current = null
        }
        for (item in target) {
            (item as NativeAdContent).onLoadError(error)
        }
    }

    /**
     * Source id 33 switches to the registry's default request and main adapter. For other ids, an
     * adapter whose config formatType already equals sourceId is kept; otherwise a fresh adapter
     * is built from that source's defaults and the mediation request is cleared.
     */
    fun selectAdapter(sourceId: Int) {
        if (sourceId == 33) {
            mediationRequest = MainRegistry.defaultRequest
            adapter = MainRegistry.findAdapter(casId)
            return
        }
        val config = adapter?.config
        if (config != null && config.formatType == sourceId) {
            return
        }
        mediationRequest = null
        adapter = MediationUtils.findDefaults(sourceId).createAdapter(true)
    }

    /**
     * Creates a new content of the same format and casId through the registry and carries over
     * request state, pricing and the adapter. Both callback holders stay empty, so the copy starts
     * detached.
     */
    fun copy(): NativeAdContent {
        val adContent = MainRegistry.createContent(format, casId)
        adContent.copyFromRequest(this)
        adContent.unitId = unitId
        adContent.mediationRequest = mediationRequest
        adContent.adapter = adapter
        adContent.bidResponse = bidResponse
        adContent.costPerMille = costPerMille
        synchronized(lock) {
            adContent.params = params
        }
        return adContent
    }

    /**
     * A NativeRequest source is cast to NativeAdContent to take its priority too, so a
     * NativeRequest of another class throws ClassCastException. Other LoaderListener sources pass
     * only their enabled state.
     */
    open fun copyFromRequest(request: AdRequest2) {
        if (request is NativeRequest) {
            priority = (request as NativeAdContent).priority
            setEnabled(request.isEnabled)
            return
        }
        if (request is LoaderListener) {
            setEnabled(request.isEnabled)
        }
    }

}
