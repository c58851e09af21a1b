/*
 * Supplies the background tiles for a RecyclerView, with each tile showing one drawable from
 * backgrounds. A tap is handed to WidgetSettingsClickListener along with the tile's position and
 * holder. BackgroundViewHolder.applyBackground reads the selected field to decide what to save and
 * show.
 */
package com.landalin.christmasstimer.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landalin.christmasstimer.R;

public final class BackgroundAdapter extends RecyclerView.Adapter {
    public final WidgetSettingsActivityNew activity;
    /**
     * Index into backgrounds that applyBackground saves and displays; as an int field it starts at
     * 0.
     */
    public int selected;
    public final int[] backgrounds;

    public BackgroundAdapter(WidgetSettingsActivityNew widgetSettingsActivityNew, int[] backgrounds) {
        this.activity = widgetSettingsActivityNew;
        this.backgrounds = backgrounds;
    }

    @Override
    public int getItemCount() {
        return this.backgrounds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder backgroundViewHolder = (BackgroundViewHolder) holder;
        ImageView backgroundView = backgroundViewHolder.backgroundView;
        ImageView selected = backgroundViewHolder.selectedView;
        backgroundView.setImageResource(this.backgrounds[position]);

        // The marker follows position parity, not selected: it shows on 0, 2 and 4, the tiles that
        // WidgetSettingsClickListener applies only after a rewarded video, and hides on 1 and 3.
        if (position % 2 == 0) {
            selected.setVisibility(View.VISIBLE);
        } else {
            selected.setVisibility(View.INVISIBLE);
        }
        // A new listener is attached on every bind, so a rebound holder carries the position it
        // now shows.
        backgroundViewHolder.backgroundView.setOnClickListener(new WidgetSettingsClickListener(this, position, backgroundViewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.widget_settings_back_item_layout, root, false);
        // Passing the adapter lets the holder reach the activity's ad controller, prefs and
        // preview.
        return new BackgroundViewHolder(this, view);
    }
}
