/*
 * Shows a rewarded ad when invoked. It first sets the activity's rewardedClicked flag, then shows
 * the loaded rewarded ad, or an interstitial if none is loaded; with no ad manager it only logs.
 */
package com.landalin.christmasstimer.widget;

import android.util.Log;

import com.landalin.adverts.AdManager;

import kotlin.jvm.functions.Function0;

public final class ShowRewardedAction implements Function0<Object> {
    public final BackgroundAdapter adapter;

    public ShowRewardedAction(BackgroundAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object invoke() {
        WidgetSettingsActivityNew activity = this.adapter.activity;
        // The flag is set before any ad check, so it is true even when no ad is shown.
        activity.rewardedClicked = true;
        AdManager adManager = activity.adverts.adManager;
        if (adManager != null) {
            if (adManager.rewardedAd != null) {
                Log.e("ADFOX_REWARD", "showRewardedAd = NOT NULL");
                adManager.rewardedAd.setAdEventListener(adManager.rewardedListener);
                adManager.rewardedAd.show(adManager.activity);
            } else {
                Log.e("ADFOX_REWARD", "showRewardedAd = NULL");
                adManager.showInterstitial();
            }
        } else {
            Log.e("ADMOB & ADFOX= ", " IS NULL");
        }
        // The Function0 result is always null.
        return null;
    }

}
