/*
 * Holds one BackgroundViewHolder, which hands it to AdInitListener.
 */
package com.landalin.christmasstimer.widget;

public final class BackgroundHolderRef {
    public final BackgroundViewHolder holder;

    public BackgroundHolderRef(BackgroundViewHolder holder) {
        this.holder = holder;
    }
}
