/*
 * Receives any broadcast sent to it and only writes a debug log line, reading neither context nor
 * intent.
 */
package com.landalin.christmasstimer.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class LogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("myLogs", "onReceive");
    }
}
