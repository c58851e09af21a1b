/*
 * onOkClicked is public and not final, so it starts as null and a caller assigns the OK callback
 * after building the object.
 */
package com.velvovik.adapters.exchange.rendering.views.webview.mraid;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * The video-ad dialog's data, made from its title and text, with the callback of its OK button.
 */
public final class VideoAdDialogData {
    public Function0<?> onOkClicked;

    public VideoAdDialogData(Context context, String title, String text) {
    }
}
