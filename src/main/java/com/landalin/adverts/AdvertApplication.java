/*
 * Application startup that activates AppMetrica with the release API key and starts the mobile ads
 * SDK with a logging listener. On Android P and later it also gives WebView its own data directory
 * in each process other than the main one.
 */
package com.landalin.adverts;

import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.mbridge.msdk.config.component.common.metrics.LoggingInitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class AdvertApplication extends Application {

    public static final int MODE = 0;

    @Override
    public void onCreate() {
        super.onCreate();

// Создание конфигурации.
        AppMetricaConfig configYM = AppMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key_release)).build();
// Инициализация библиотеки AppMetrica SDK.
        AppMetrica.activate(this, configYM);
        MobileAds.initialize(this, new LoggingInitializationListener(3));

        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
                // WebView cannot share one data directory across processes, so any process whose
                // name differs from the package name uses that name as its directory suffix.
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
        }
        } catch (Error e) {
            Log.e("ERROR= ",e.getMessage());
        } catch (Exception e) {
            Log.e("ERROR= ",e.getMessage());
        }
                Log.e("MYAPLICATION","START");
    }
}
