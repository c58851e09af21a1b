/*
 * Logs one debug line under the MobileAds tag when the ads SDK reports that initialisation is
 * done. kind is only appended to the message, so the log line "initialization completed, 3" tells
 * which kind of caller registered the listener.
 */
package com.mbridge.msdk.config.component.common.metrics;

import android.util.Log;

import com.yandex.mobile.ads.common.InitializationListener;

/**
 * The application's listener for the ads SDK's initialisation: it only logs, with its kind.
 */
public final class LoggingInitializationListener implements InitializationListener {
    public final int kind;

    public LoggingInitializationListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onInitializationCompleted() {
        Log.d("MobileAds", "initialization completed, " + kind);
    }
}
