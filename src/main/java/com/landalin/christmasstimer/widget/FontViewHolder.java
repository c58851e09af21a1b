/*
 * Holder for one font sample; label stays null until FontAdapter sets it after inflation.
 */
package com.landalin.christmasstimer.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FontViewHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public FontViewHolder(View view) {
        super(view);
    }
}
