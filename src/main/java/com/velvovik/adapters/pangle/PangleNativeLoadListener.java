/*
 * Relays the SDK's native load result to the pending NativeRequest: a loaded ad is wrapped in
 * PangleNativeAd, a null ad is reported as no fill, and errors pass to MediationHelper. The
 * request is dropped after the first result.
 */
package com.velvovik.adapters.pangle;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.velvovik.internal.content.nativead.NativeAdContent;
import com.velvovik.mediation.core.NativeRequest;

import errors.AdError2;
import helpers.MediationHelper;

public final class PangleNativeLoadListener implements PAGNativeAdLoadListener {

    public NativeRequest callback;

    @Override
    public final void onAdLoaded(PAGNativeAd ad) {
        NativeRequest request = callback;
        if (request == null) return;

        callback = null;
        if (ad == null) {
            request.onLoadError(AdError2.NO_FILL);
        } else {
            MediationHelper.bindLoadedAd(request, ad);
            // The request must also be a NativeAdContent, or the cast on the next line throws
            // ClassCastException.
            PangleNativeAd nativeContentAd = new PangleNativeAd(ad, request.getUnitId());
            ((NativeAdContent) request).loadContent(nativeContentAd);
        }
    }

    @Override
    public final void onError(int code, String msg) {
        MediationHelper.handleLoadError(callback, code, msg);
        callback = null;
    }
}
