package com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers;

import android.graphics.drawable.Drawable;

/**
 * An app that the app dialog offers: its icon, title, text and store id f.
 */
public final class a_2 {
    public final Drawable icon;
    public final String title;
    public final String text;
    public final String f;

    public a_2(Drawable icon, String title, String text, String appId) {
        this.icon = icon;
        this.title = title;
        this.text = text;
        this.f = appId;
    }
}
