/*
 * Shows each font in fontPaths as a numbered sample label, loading its Typeface from the app's
 * assets on every bind. A tap passes the adapter, that Typeface and the position to
 * WidgetSettingsClickListener.
 */
package com.landalin.christmasstimer.widget;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landalin.christmasstimer.R;

public final class FontAdapter extends RecyclerView.Adapter {
    public final WidgetSettingsActivityNew activity;
    public final String[] fontPaths;

    public FontAdapter(WidgetSettingsActivityNew activity, String[] fontPaths) {
        this.activity = activity;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getItemCount() {
        return this.fontPaths.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        // The typeface is created again on each bind, and this same instance is handed to the
        // click listener.
        Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), this.fontPaths[i]);
        fontViewHolder.label.setTypeface(typeface);
        TextView textView = fontViewHolder.label;
        // Positions below 10 get a leading zero: 3 becomes "03", while 12 stays "12".
        String number = i < 10 ? "0"+ Integer.toString(i) : Integer.toString(i);
        textView.setText(number);
        fontViewHolder.label.setOnClickListener(new WidgetSettingsClickListener(this, typeface, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timer_font_item, viewGroup, false);
        FontViewHolder fontViewHolder = new FontViewHolder(view);
        fontViewHolder.label = view.findViewById(R.id.label);
        return fontViewHolder;
    }
}
