/*
 * Holds the ad state shared by this package's listeners: the activity, the preferences file, the
 * loaders and the most recently loaded interstitial, rewarded and App Open ads. Listeners write
 * loaded ads into its public fields and clear them on dismissal. Unit ids are read from string
 * resources in the constructor, overriding the field initializers.
 */
package com.landalin.adverts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.HashMap;

public final class AdManager {


    public BannerAdView bannerView;

    public final SharedPreferences prefs;
    public final Activity activity;
    public  InterstitialAd interstitialAd = null;
    public  InterstitialAdLoader interstitialLoader = null;

    public RewardedAd rewardedAd = null;
    public RewardedAdLoader rewardedLoader = null;
    public  int rewardAmount =0;
    public AdInitListener widgetListener;

   public String bannerUnitId ="demo-banner-admob";
   public String interstitialUnitId="demo-interstitial-admob";
   public String yandexInterstitialId=   "demo-interstitial-yandex";
   public final String rewardedUnitId;

    public AppOpenAdLoader appOpenLoader;
   public AppOpenAd appOpenAd = null;

    /**
     * Lets AdLoadListener show only the first App Open ad as soon as it loads.
     */
    public boolean appOpenShown = false;
    final HashMap<String, String> counters = new HashMap<>();

    public AdManager(final Activity activity) {
       this.activity = activity;
        // AdsController opens a preferences file under the same resource name, so the show time
        // written by showInterstitial is what its one-minute check reads.
        prefs = activity.getSharedPreferences(activity.getString(R.string.advertcontent_key), Context.MODE_PRIVATE);
        Log.e("advertprefs=",activity.getString(R.string.advertcontent_key));
        bannerUnitId =activity.getString(R.string.admob_banner_gmail);
        interstitialUnitId=activity.getString(R.string.admob_inter_gmail);
        yandexInterstitialId = activity.getString(R.string.yandex_inter);
        rewardedUnitId = activity.getString(R.string.admob_rewarded_gmail);
        activity.getString(R.string.admob_inter_gmail);
        activity.getString(R.string.admob_app_id);
    }

    public final RewardedListener rewardedListener = new RewardedListener(this);

    public void loadAppOpenAd() {
        appOpenLoader = new AppOpenAdLoader(activity);
        appOpenLoader.setAdLoadListener(new AdLoadListener(this,0));
        // The App Open request uses yandexInterstitialId as its unit id, and each call builds a
        // new loader with a fresh type-0 AdLoadListener.
        final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(yandexInterstitialId).build();
        appOpenLoader.loadAd(adRequestConfiguration);
    }
    public final AppOpenListener appOpenListener = new AppOpenListener(this);


    /**
     * Does nothing until an interstitial has loaded, and again after a dismissal until its
     * replacement arrives.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(new InterstitialListener(this));
            // ad_showed_time is stored before showing so showInterstitialIfDue blocks further
            // attempts for 60 seconds; ad_loaded is set true here and reset by
            // InterstitialListener.onAdShown.
            prefs.edit().putLong("ad_showed_time", System.currentTimeMillis()).apply();
            Log.e("ADFOX_INTER","onAdLoaded");
            prefs.edit().putBoolean("ad_loaded", true).apply();
            interstitialAd.show(activity);
        }
    }

    public final BannerListener bannerListener = new BannerListener();
}
