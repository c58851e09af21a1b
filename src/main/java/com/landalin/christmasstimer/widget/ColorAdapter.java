/*
 * Fills a RecyclerView with colour swatches, one for each entry in colors, and gives each swatch a
 * TimerColorClickListener that knows its position. The holder's colorView is looked up here after
 * inflation, not in ColorViewHolder.
 */
package com.landalin.christmasstimer.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landalin.christmasstimer.R;

public final class ColorAdapter extends RecyclerView.Adapter {
    public final WidgetSettingsActivityNew activity;
    public final int[] colors;

    public ColorAdapter(WidgetSettingsActivityNew widgetSettingsActivityNew, int[] colors) {
        this.activity = widgetSettingsActivityNew;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
        // The swatch is painted as the view's background colour, so colors holds colour ints, not
        // resource ids.
        colorViewHolder.colorView.setBackgroundColor(this.colors[position]);
        // The listener receives the position, not the colour, and reads the colour back from
        // colors.
        colorViewHolder.colorView.setOnClickListener(new TimerColorClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.color_selector_view, root, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        holder.colorView = view.findViewById(R.id.color);
        return holder;
    }
}
