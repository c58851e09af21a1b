/*
 * Handles events of a shown rewarded ad. On dismissal it detaches itself, clears the stored ad and
 * requests another through the manager's rewarded loader. On a reward it records the amount; if
 * the widget settings listener is set, it applies the selected background and updates the timer
 * background.
 */
package com.landalin.adverts;

import android.util.Log;

import com.landalin.christmasstimer.widget.BackgroundHolderRef;
import com.landalin.christmasstimer.widget.BackgroundViewHolder;
import com.landalin.christmasstimer.widget.BackgroundAdapter;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

public final class RewardedListener implements RewardedAdEventListener {
    public final AdManager manager;

    public RewardedListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClicked() {
        Log.e("ADFOX_REWARD", "onAdClicked");
    }

    @Override
    public void onAdDismissed() {
        Log.e("ADFOX_REWARD", "onAdDismissed");
        if (manager.rewardedAd != null) {
            manager.rewardedAd.setAdEventListener(null);
            manager.rewardedAd = null;
        }
        // rewardedLoader starts as null in AdManager, so no reload happens until a loader is
        // assigned.
        if (manager.rewardedLoader != null) {
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(manager.rewardedUnitId).build();
            manager.rewardedLoader.loadAd(adRequestConfiguration);
        }
    }

    /**
     * A failure to show is ignored: the stored ad stays and no reload starts.
     */
    @Override
    public void onAdFailedToShow(AdError adError) {
    }

    @Override
    public void onAdImpression(ImpressionData impressionData) {
        Log.e("ADFOX_REWARD", "onAdImpression");
    }

    @Override
    public void onAdShown() {
        Log.e("ADFOX_REWARD", "onAdShown");
    }

    @Override
    public void onRewarded(Reward reward) {
        Log.e("ADFOX_REWARD", "onRewarded");
        manager.rewardAmount = reward.getAmount();
        if (manager.widgetListener != null) {
            int rewardAmount = manager.rewardAmount;
            // The listener of the widget settings screen holds a reference to the background holder
            BackgroundViewHolder holder = ((BackgroundHolderRef) manager.widgetListener.manager).holder;
            Log.e("amount= ", Integer.toString(rewardAmount));
            BackgroundAdapter adapter = holder.adapter;
            Log.e("currentPosition.onReward= ", Integer.toString(adapter.selected));
            // A reward of 0 is stored in rewardAmount but applies nothing; any positive amount,
            // such as 1, applies the background and passes adapter.selected to updateTimerBack.
            if (rewardAmount > 0) {
                holder.applyBackground();
                adapter.activity.updateTimerBack(adapter.selected);
            }
        }
    }
}
