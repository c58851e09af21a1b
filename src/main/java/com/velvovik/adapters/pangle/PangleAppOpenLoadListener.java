/*
 * Turns the SDK's app-open load result into a notification on the pending AppOpenRequest. A loaded
 * ad is bound and wrapped as fullscreen content, a null ad becomes a no-fill error, and load
 * errors pass through MediationHelper. The request field is cleared after each result, so a
 * repeated onAdLoaded does nothing.
 */
package com.velvovik.adapters.pangle;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.velvovik.adapters.inmobi.AdWrapper;
import com.velvovik.mediation.core.AppOpenRequest;

import errors.AdError2;
import helpers.MediationHelper;

public final class PangleAppOpenLoadListener implements PAGAppOpenAdLoadListener {

    public AppOpenRequest callback;

    @Override
    public final void onAdLoaded(PAGAppOpenAd ad) {
        AppOpenRequest listener = callback;
        if (listener == null) return;

        callback = null;
        if (ad == null) {
            listener.onLoadError(AdError2.NO_FILL);
        } else {
            MediationHelper.bindLoadedAd(listener, ad);
            listener.loadFullscreenContent(new AdWrapper(ad, listener.getUnitId()));
        }
    }

    @Override
    public final void onError(int code, String msg) {
        MediationHelper.handleLoadError(callback, code, msg);
        callback = null;
    }
}
