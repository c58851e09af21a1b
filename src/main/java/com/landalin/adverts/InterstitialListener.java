/*
 * Follows one shown interstitial through its events; AdManager.showInterstitial attaches a new
 * instance before each show. On dismissal it detaches itself, clears the stored ad and asks the
 * existing loader for the next one, which AdLoadListener stores. onAdShown resets the ad_loaded
 * flag that showInterstitial set.
 */
package com.landalin.adverts;

import android.util.Log;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

public final class InterstitialListener implements InterstitialAdEventListener {

    public final AdManager manager;

    public InterstitialListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClicked() {
        Log.e("ADFOX_INTER", "onAdClicked");
    }

    @Override
    public void onAdDismissed() {
        Log.e("ADFOX_INTER", "onAdDismissed");
        if (manager.interstitialAd != null) {
            manager.interstitialAd.setAdEventListener(null);
            manager.interstitialAd = null;
        }
        // This is the loader AdsController created with a type-1 AdLoadListener, so the
        // replacement lands in manager.interstitialAd; if no loader was created, nothing reloads.
        if (manager.interstitialLoader != null) {
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(manager.interstitialUnitId).build();
            manager.interstitialLoader.loadAd(adRequestConfiguration);
        }
    }

    @Override
    public void onAdFailedToShow(AdError adError) {
        Log.e("ADFOX_INTER", adError.getDescription());
    }

    @Override
    public void onAdImpression(ImpressionData impressionData) {
        Log.e("ADFOX_INTER","onAdImpression");
    }

    @Override
    public void onAdShown() {
        Log.e("ADFOX_INTER","onAdShown");
        manager.prefs.edit().putBoolean("ad_loaded", false).apply();
    }

}
