/*
 * Drives the widget background preview from a seek bar in one of two modes: mode 0 sets the image
 * alpha, and any other mode tints and blurs the background again. The preview follows every
 * progress change, but the value is written to preferences only when the touch ends, under
 * back_alpha_key or back_blur_key.
 */
package com.landalin.christmasstimer.widget;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.SeekBar;

import config.ResourceArrays;
import widgets.WidgetUtils;

public final class BackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * 0 selects alpha; every other value selects blur, in both callbacks.
     */
    public final int mode;
    public final WidgetSettingsActivityNew activity;

    public BackSeekBarListener(WidgetSettingsActivityNew widgetSettingsActivityNew, int mode) {
        this.mode = mode;
        this.activity = widgetSettingsActivityNew;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // Progress is used directly as the image alpha, where 0 is fully transparent and
                // 255 is opaque.
                this.activity.backView.setImageAlpha(progress);
                return;
            default:
                WidgetSettingsActivityNew activity = this.activity;
                // back_color_key indexes backColors. The bitmap is decoded again on every
                // change so blur is never stacked on an already blurred image. It is decoded at
                // screenWidth by screenWidth / 2, for example 1080 by 540.
                int backColor = activity.prefs.getInt("back_color_key", 0);
                Bitmap mutableBitmap = WidgetUtils.backTint(activity.getResources(), ResourceArrays.backColors[backColor], activity.screenWidth, activity.screenWidth / 2);
                activity.backView.setImageBitmap(WidgetUtils.blur(activity, mutableBitmap, progress));
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                SharedPreferences.Editor editor = this.activity.prefs.edit();
                // getProgress here gives the final position, so intermediate values from a drag
                // are shown but never saved.
                editor.putInt("back_alpha_key", seekBar.getProgress());
                editor.apply();
                return;
            default:
                SharedPreferences.Editor editor2 = this.activity.prefs.edit();
                editor2.putInt("back_blur_key", seekBar.getProgress());
                editor2.apply();
                return;
        }
    }

}
