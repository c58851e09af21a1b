/*
 * Receives load results from the App Open and interstitial ad loaders and stores each loaded ad on
 * the shared AdManager, where the other listeners and AdManager.showInterstitial pick it up. The
 * first App Open ad to arrive is shown at once. Later App Open ads are only stored, for
 * AppOpenStartObserver to show.
 */
package com.landalin.adverts;

import android.util.Log;

import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;

public final  class AdLoadListener implements AppOpenAdLoadListener, InterstitialAdLoadListener {

    // 0 for the App Open loader, any other value for the interstitial loader
    public final int adType;
    public final AdManager manager;

    public AdLoadListener(AdManager manager,int adType) {
        this.adType = adType;
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        Log.e("ADFOX_APP_OPEN", "Ad loaded");
        manager.appOpenAd = appOpenAd;
        // Dismissal of this ad requests the next one (AppOpenListener).
        if (appOpenAd != null) appOpenAd.setAdEventListener(manager.appOpenListener);
        // appOpenShown becomes true on the first arrival even if the ad was null, so only that
        // first load is shown here; reloads after a dismissal just replace the stored ad.
        if (!manager.appOpenShown) {
            if (manager.appOpenAd != null) manager.appOpenAd.show(manager.activity);
            manager.appOpenShown = true;
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        manager.interstitialAd = interstitialAd;
        Log.e("ADFOX_INTER", "Ad loaded");
    }

    @Override
    public void onAdFailedToLoad(final AdRequestError error) {
        // adType only picks the log tag; a failed load leaves the previously stored ad untouched.
        switch (adType) {
            case 0:
                Log.e("ADFOX_APP_OPEN", "onAdFailedToLoad");
                return;
            default:
                Log.e("ADFOX_INTER", error.getDescription());
        }
    }
}
