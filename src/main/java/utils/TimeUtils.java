package utils;

import android.app.Activity;

import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.a_2;

import ui.AppDialog;

public final class TimeUtils {
    public static void showAppDialog(Activity activity, a_2 appInfo) {
        new AppDialog(activity, appInfo).show();
    }
}
