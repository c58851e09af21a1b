/*
 * Creates a fresh AppDialog on every call and shows it at once. No reference is kept, so the
 * caller cannot dismiss it later.
 */
package utils;

import android.app.Activity;

import com.velvovik.adapters.exchange.rendering.sdk.deviceData.managers.AppInfo;

import ui.AppDialog;

public final class DialogUtils {
    public static void showAppDialog(Activity activity, AppInfo appInfo) {
        new AppDialog(activity, appInfo).show();
    }
}
