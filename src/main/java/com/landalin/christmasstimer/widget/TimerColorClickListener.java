/*
 * Handles a tap on one colour swatch: it recolours the timer preview, saves the swatch's position
 * under timer_color_key, then calls the ad controller's showInterstitialIfDue.
 */
package com.landalin.christmasstimer.widget;

import android.content.SharedPreferences;
import android.view.View;

public final class TimerColorClickListener implements View.OnClickListener {
    public final ColorAdapter adapter;
    public final int position;

    public TimerColorClickListener(ColorAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        WidgetSettingsActivityNew activity = adapter.activity;
        activity.updateTimerColor(adapter.colors[this.position]);
        SharedPreferences.Editor editor = activity.prefs.edit();
        // The index is stored instead of the colour, so reading it back depends on colors keeping
        // the same order.
        editor.putInt("timer_color_key", this.position);
        editor.apply();
        activity.adverts.showInterstitialIfDue();
    }
}
