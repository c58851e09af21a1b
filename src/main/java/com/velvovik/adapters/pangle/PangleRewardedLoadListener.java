/*
 * Relays the SDK's rewarded load result to the pending RewardedRequest: a loaded ad is bound and
 * delivered as fullscreen content, a null ad becomes a no-fill error, and errors pass to
 * MediationHelper.
 */
package com.velvovik.adapters.pangle;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.velvovik.adapters.inmobi.AdWrapper;
import com.velvovik.mediation.core.RewardedRequest;

import errors.AdError2;
import helpers.MediationHelper;

public final class PangleRewardedLoadListener implements PAGRewardedAdLoadListener {

    /**
     * Must be set before loading; while it is null, loaded ads are ignored, and it is nulled after
     * the first result.
     */
    public RewardedRequest callback;

    @Override
    public final void onAdLoaded(PAGRewardedAd ad) {
        RewardedRequest request = callback;
        if (request == null) return;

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
