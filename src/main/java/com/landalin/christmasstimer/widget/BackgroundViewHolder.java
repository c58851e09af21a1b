/*
 * Holds one background tile's views and, when constructed, starts loading a rewarded ad and
 * registers an AdInitListener for itself with the ad manager. applyBackground saves the adapter's
 * selected index under back_color_key, the key BackSeekBarListener reads, and shows that
 * background in the activity's preview.
 */
package com.landalin.christmasstimer.widget;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landalin.adverts.AdInitListener;
import com.landalin.adverts.AdManager;
import com.landalin.adverts.AdsController;
import com.landalin.adverts.AppOpenListener;
import com.landalin.christmasstimer.R;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

public final class BackgroundViewHolder extends RecyclerView.ViewHolder {
    public final BackgroundAdapter adapter;
    public final ImageView backgroundView;
    public final ImageView selectedView;

    public BackgroundViewHolder(BackgroundAdapter backgroundAdapter, View view) {
        super(view);

        this.adapter = backgroundAdapter;
        this.backgroundView = view.findViewById(R.id.background);
        this.selectedView = view.findViewById(R.id.selected);
        AdsController adsController = backgroundAdapter.activity.adverts;
        BackgroundHolderRef backgroundHolderRef = new BackgroundHolderRef(this);
        AdManager adManager = adsController.adManager;
        // With no ad manager, no rewarded ad is loaded and no listener is registered.
        if (adManager != null) {
            adManager.rewardedLoader = new RewardedAdLoader(adManager.activity);
            adManager.rewardedLoader.setAdLoadListener(new AppOpenListener(adManager));
            RewardedAdLoader rewardedAdLoader = adManager.rewardedLoader;
            if (rewardedAdLoader != null) {
                rewardedAdLoader.loadAd(new AdRequestConfiguration.Builder(adManager.rewardedUnitId).build());
            }
            // Each new holder overwrites both rewardedLoader and widgetListener, so the listener
            // refers to the most recently constructed holder.
            adsController.adManager.widgetListener = new AdInitListener(backgroundHolderRef);
        }
    }

    public final void applyBackground() {
        SharedPreferences.Editor editor = this.adapter.activity.prefs.edit();
        editor.putInt("back_color_key", this.adapter.selected);
        editor.apply();
        // adapter.selected supplies both the saved key and the drawable, so it must be set before
        // this runs; if it is never set, it is 0, the first background.
        this.adapter.activity.backView.setImageResource(this.adapter.backgrounds[this.adapter.selected]);
    }
}
