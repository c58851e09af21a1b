package com.landalin.adverts.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landalin.christmasstimer.widget.TimerWidget;

public class MyAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent intService = new Intent(context, TimerWidget.UpdateService.class);
        // The timestamp URI gives each intent distinct data. The stop request still targets
        // the timer service through the explicit component.
        intService.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        context.stopService(intService);
    }
}
