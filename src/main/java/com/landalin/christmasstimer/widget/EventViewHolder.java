/*
 * Holds the icon and label views of one event row; the constructor leaves both null, so they must
 * be assigned before binding.
 */
package com.landalin.christmasstimer.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class EventViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;

    public TextView label;

    public EventViewHolder(View view) {
        super(view);
    }
}
