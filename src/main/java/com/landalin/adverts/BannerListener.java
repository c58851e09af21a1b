/*
 * Banner event listener that only logs. It keeps no state and holds no manager, so the single
 * instance on AdManager can serve any banner view.
 */
package com.landalin.adverts;

import android.util.Log;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public final class BannerListener implements BannerAdEventListener {
    @Override
    public void onAdLoaded() {
        Log.e("ADFOX_BANNER", "onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(final AdRequestError error) {
        Log.e("ADFOX_BANNER", "onAdFailedToLoad:" + error.getDescription());
    }

    @Override
    public void onAdClicked() {
        Log.e("ADFOX_BANNER", "onAdClicked");
    }

    @Override
    public void onLeftApplication() {
        Log.e("ADFOX_BANNER", "onLeftApplication");
    }

    @Override
    public void onReturnedToApplication() {
        Log.e("ADFOX_BANNER", "onReturnedToApplication");
    }

    @Override
    public void onImpression(final ImpressionData impressionData) {
        // Impression data may be null, in which case the log line is skipped.
        if (impressionData != null) {
            Log.e("ADFOX_BANNER", "onImpression: " + impressionData.toString());
        }
    }
}
