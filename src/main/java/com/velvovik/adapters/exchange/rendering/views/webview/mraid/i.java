package com.velvovik.adapters.exchange.rendering.views.webview.mraid;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * The video-ad dialog's data, made from its title and text; d holds the callback of its OK
 * button.
 */
public final class i {
    public Function0<?> d;

    public i(Context context, String title, String text) {
    }
}
