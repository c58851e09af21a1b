/*
 * Sets up interstitial ads for the widget settings screen. The constructor builds an AdManager,
 * attaches an interstitial loader with a type-1 AdLoadListener and starts the first load.
 * showInterstitialIfDue later shows the loaded ad only if at least a minute has passed since the
 * last show recorded in the shared preferences.
 */
package com.landalin.adverts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.landalin.christmasstimer.widget.WidgetSettingsActivityNew;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdsController  {
    public AdManager adManager;

    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    public final SharedPreferences prefs;
    public final WidgetSettingsActivityNew activity;

    public AdsController(final WidgetSettingsActivityNew activity) {
        this.activity = activity;



        prefs = activity.getSharedPreferences(activity.getString(R.string.advertcontent_key), Context.MODE_PRIVATE);

        try {
            // Only logs whether the device country is RU; the result does not change which ads
            // load, and an exception while reading the locale is caught and logged.
            String localeString = activity.getResources().getConfiguration().locale.getCountry();

            Log.e("ERROR countryCode isRussiaOrBelorussia= ", Boolean.toString(localeString.equalsIgnoreCase("RU"))); //Россия
        } catch (Exception e) {
            Log.e("ERROR countryCode", e.fillInStackTrace().toString());
        }
        AdManager ad = new AdManager(activity);
        this.adManager = ad;
        ad.interstitialLoader = new InterstitialAdLoader(ad.activity);
        ad.interstitialLoader.setAdLoadListener(new AdLoadListener(ad,1));
        if (ad.interstitialLoader != null) {
            final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(ad.interstitialUnitId).build();
            ad.interstitialLoader.loadAd(adRequestConfiguration);
        }
    }

    /**
     * Показ InterstitialAd не чаще, чем раз в n миллисекунд
     */
     public void showInterstitialIfDue() {
        long adShowedTime = prefs.getLong("ad_showed_time", 0);
        // Example: last shown at 100000 ms and now 150000 ms gives 50000, which is below 60000, so
        // nothing is shown; with no stored time the default 0 lets the first call through.
        if ((System.currentTimeMillis() - adShowedTime < 60000)) //Тут через 1 минуту (60000) рекламу можно показывать снова
            return;
             adManager.showInterstitial();
    }
}
