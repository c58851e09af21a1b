package com.landalin.adverts.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import services.TimerService;

public class MyAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent intService = new Intent(context, TimerService.class);
        // The timestamp URI gives each intent distinct data. The stop request still targets
        // TimerService through the explicit component.
        intService.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        context.stopService(intService);
    }
}
