/*
 * An immutable bundle for one offered app. AppDialog shows the icon, title and text, and hands the
 * whole object, appId included, to the install button's listener.
 */
package com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers;

import android.graphics.drawable.Drawable;

/**
 * An app that the app dialog offers: its icon, title, text and store id.
 */
public final class AppInfo {
    public final Drawable icon;
    public final String title;
    public final String text;
    public final String appId;

    public AppInfo(Drawable icon, String title, String text, String appId) {
        this.icon = icon;
        this.title = title;
        this.text = text;
        this.appId = appId;
    }
}
