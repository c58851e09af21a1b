/*
 * Relays the SDK's interstitial load result to the pending InterstitialRequest: a non-null ad is
 * bound and delivered as fullscreen content, a null ad is reported as no fill, and load errors go
 * through MediationHelper.
 */
package com.velvovik.adapters.pangle;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.velvovik.adapters.inmobi.AdWrapper;
import com.velvovik.mediation.core.InterstitialRequest;

import errors.AdError2;
import helpers.MediationHelper;

public final class PangleInterstitialLoadListener implements PAGInterstitialAdLoadListener {

    public InterstitialRequest callback;

    @Override
    public final void onAdLoaded(PAGInterstitialAd ad) {
        InterstitialRequest request = callback;
        if (request == null) return;

        // Clearing the field before notifying makes any later onAdLoaded a no-op, since the null
        // check above returns early.
        callback = null;
        if (ad == null) {
            request.onLoadError(AdError2.NO_FILL);
        } else {
            MediationHelper.bindLoadedAd(request, ad);
            request.loadFullscreenContent(new AdWrapper(request.getUnitId(), ad));
        }
    }

    @Override
    public final void onError(int code, String msg) {
        MediationHelper.handleLoadError(callback, code, msg);
        callback = null;
    }
}
