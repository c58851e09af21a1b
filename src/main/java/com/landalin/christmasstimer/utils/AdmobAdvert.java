/*
 * Sets up the ads SDK, a bottom banner and an interstitial request for one activity. Every object
 * made here is stored in the shared AdManager rather than in this class. Each init method writes
 * one manager field (bannerView or interstitialLoader) and wires it to listeners or unit ids the
 * manager already holds. Any other code holding the same manager therefore sees what was made
 * here.
 */
package com.landalin.christmasstimer.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.landalin.adverts.AdInitListener;
import com.landalin.adverts.AdLoadListener;
import com.landalin.adverts.AdManager;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

/**
 * The older settings screen's ads, on the app's AdManager.
 */
public final class AdmobAdvert {
    public final AdManager adManager;

    /**
     * Each instance creates its own AdManager for the given activity, so two AdmobAdvert objects
     * never share loaders or views.
     */
    public AdmobAdvert(Activity activity) {
        adManager = new AdManager(activity);
    }

    public void initAdmob() {
        MobileAds.initialize(adManager.activity, new AdInitListener(adManager));
    }

    public void initAdmobBanner() {
        adManager.bannerView = new BannerAdView(adManager.activity);
        // An inline banner size: 400 dp wide, with 60 dp as its largest height.
        adManager.bannerView.setAdSize(BannerAdSize.inlineSize(adManager.activity, 400, 60));
        adManager.bannerView.setAdUnitId(adManager.bannerUnitId);
        adManager.bannerView.setBannerAdEventListener(adManager.bannerListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // addContentView adds the banner to the activity's content frame, on top of the layout
        // already there. The bottom gravity then pins it to the bottom edge of the screen instead
        // of placing it after the layout.
        adManager.activity.addContentView(adManager.bannerView, layoutParams);
        adManager.bannerView.loadAd(new AdRequest.Builder().build());
    }

    public void initAdmobInterstital() {
        adManager.interstitialLoader = new InterstitialAdLoader(adManager.activity);
        // Kind 1 makes AdLoadListener treat this as the interstitial, so failures are logged under
        // ADFOX_INTER; kind 0 is the app-open branch.
        adManager.interstitialLoader.setAdLoadListener(new AdLoadListener(adManager, 1));
        adManager.interstitialLoader.loadAd(new AdRequestConfiguration.Builder(adManager.interstitialUnitId).build());
    }
}
