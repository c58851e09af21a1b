/*
 * Keeps one CoreBridgeAdapter per ad unit id in a shared concurrent map and matches it against
 * LevelPlay load results. createAdapter registers a bridge before loading. applyLoadedAd later
 * removes that bridge. If LevelPlay reports "cas.ai" as the network, it returns the bridge's core
 * ad with its extras copied. Otherwise it fills the ad content from the LevelPlay info, reports a
 * loss to the bridge and returns null. dispatchAdEvent passes ad events to SdkBase.execute.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log
import com.applovin.impl.S0_2
import com.velvovik.internal.content.AdContentInfo
import com.velvovik.internal.services.DebugFlags
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.base.SdkBase
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlayAdInfo
import mediation.MediationUtils
import java.util.concurrent.ConcurrentHashMap

internal object CoreAdapterUtils {
    /**
     * Keyed by request unitId. A second createAdapter for the same unit replaces the earlier
     * bridge, and applyLoadedAd removes the entry, so each bridge is used for at most one result.
     */
    val adapters = ConcurrentHashMap<String, CoreBridgeAdapter>()

    fun createAdapter(request: AdRequest2) {
        // Requests whose label lacks "Core" get no bridge, so applyLoadedAd later finds a null
        // adapter for them.
        if (!request.label.contains("Core")) return

        if (DebugFlags.isDebugMode()) {
            Log.d("CAS.AI_C", "(D) Created adapter ${request.unitId}")
        }
        // Only banner formats pass the banner request's callback to the bridge; every other format
        // passes null.
        val callback = if (request.format.isBanner()) {
            request.bannerRequest.adCallback
        } else null
        adapters[request.unitId] = CoreBridgeAdapter(request.format, callback)
    }

    fun applyLoadedAd(adContent: BidAd, request: AdRequest2, info: LevelPlayAdInfo): CoreAd? {
        // The entry is removed before any branch, so it is dropped even when a different network
        // won.
        val coreAdapter = adapters.remove(request.unitId)
        if (info.adNetwork.lowercase() == "cas.ai") {
            val coreAd = coreAdapter?.coreAd
            if (coreAd != null) {
                com.bumptech.glide.c_2.W(adContent, coreAd)
                adContent.setExtras(coreAd.getExtras())
                if (DebugFlags.isDebugMode() && DebugFlags.verboseLogs) {
                    val networkName = if (adContent.sourceId == 32) {
                        adContent.sourceName
                    } else {
                        com.bumptech.glide.c_2.t(adContent.sourceId)
                    }
                    Log.println(Log.DEBUG, "CAS.AI", "${request.logTag} > $networkName: (D) Applied Core Ad")
                }
                if (DebugFlags.isDebugMode()) {
                    // instanceName is read as a floor price, and a non-numeric name skips the
                    // check. For example, instance "2.5" with costPerMille 1.8 logs an error.
                    val floor = info.instanceName.toDoubleOrNull()
                    if (floor != null && adContent.costPerMille < floor) {
                        Log.println(
                            Log.ERROR, "CAS.AI",
                            "${request.logTag}: Invalid Mediation logic. Ad loaded price ${adContent.costPerMille} bellow the floor $floor"
                        )
                    }
                }
                return coreAd
            }
            Log.println(Log.ERROR, "CAS.AI", "${request.logTag}: Invalid state. Loaded ad without core adapter")
        }

        // Reached for other networks, and for "cas.ai" when no bridge or core ad exists.
        adContent.unitId = info.instanceId
        com.bumptech.glide.c_2.Y(adContent, info.adNetwork)
        adContent.creativeId = info.creativeId
        // Revenue per impression is scaled to a per-mille cost, so 0.0025 becomes 2.5.
        adContent.setCostPerMille(info.revenue * 1000)
        adContent.revenuePrecision = com.bumptech.glide.c_2.N(info.precision)

        if (coreAdapter != null) {
            // A non-positive cost falls back to the primary wrapper's expectCpm minus 0.5, floored
            // at 0.01. For example, expectCpm 3.0 gives 2.5, expectCpm 0.3 gives 0.01, and no
            // wrapper gives 0.01.
            if (adContent.costPerMille <= 0.0) {
                adContent.setCostPerMille(
                    coreAdapter.primaryWrapper?.expectCpm?.minus(0.5)?.coerceAtLeast(0.01) ?: 0.01
                )
                if (DebugFlags.verboseLogs) {
                    Log.println(Log.DEBUG, "CAS.AI", "${request.logTag}: Loaded encrypted revenue so used expected cost")
                }
            }
            // Passes the final price so the bridge can send a loss notice or destroy its core ad.
            coreAdapter.notifyCoreLoss(adContent.costPerMille, adContent.sourceId)
        }

        // Extras set earlier are kept, and only a missing value gets default info.
        if (adContent.getExtras() == null) {
            val label = if (adContent.sourceId == 14) request.label else "Lost"
            adContent.setExtras(
                AdContentInfo(null, label, "is", MediationUtils.getNetwork(adContent.sourceId))
            )
        }
        // Null tells the caller the loaded ad is not the bridge's core ad.
        return null
    }

    /**
     * Wraps the arguments in an S0_2 and hands it to SdkBase.execute instead of calling the
     * listener here.
     */
    fun dispatchAdEvent(data: AdData?, ad: IronSourceAd?, listener: AdapterAdListener) {
        SdkBase.execute(S0_2(data, ad, listener))
    }
}
