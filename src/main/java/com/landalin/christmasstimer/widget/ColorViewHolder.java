/*
 * Bare holder for one colour swatch; colorView stays null until ColorAdapter sets it after
 * inflating.
 */
package com.landalin.christmasstimer.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ColorViewHolder extends RecyclerView.ViewHolder {
    public ImageView colorView;

    public ColorViewHolder(View view) {
        super(view);
    }
}
