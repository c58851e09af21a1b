/*
 * Relays the SDK's banner load result to the pending BannerRequest: a loaded ad is delivered as
 * PangleBannerAd content, a null ad is reported as no fill, and errors pass through
 * MediationHelper.
 */
package com.velvovik.adapters.pangle;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.velvovik.mediation.core.BannerRequest;

import errors.AdError2;
import helpers.MediationHelper;

public final class PangleBannerLoadListener implements PAGBannerAdLoadListener {

    public BannerRequest callback;

    @Override
    public final void onAdLoaded(PAGBannerAd ad) {
        BannerRequest request = callback;
        if (request == null) return;

        // Nulling the field first means a repeated onAdLoaded finds no request and returns.
        callback = null;
        if (ad == null) {
            request.onLoadError(AdError2.NO_FILL);
        } else {
            MediationHelper.bindLoadedAd(request, ad);
            request.loadBannerContent(new PangleBannerAd(request.getUnitId(), ad));
        }
    }

    @Override
    public final void onError(int code, String msg) {
        MediationHelper.handleLoadError(callback, code, msg);
        callback = null;
    }
}
