package com.velvovik.adapters.exchange.rendering.views.webview.mraid;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * The video-ad dialog's data: its title and text, and d, the callback of its OK button.
 */
public final class i {
    public final Context context;
    public final String title;
    public final String text;
    public Function0<?> d;

    public i(Context context, String title, String text) {
        this.context = context;
        this.title = title;
        this.text = text;
    }
}
