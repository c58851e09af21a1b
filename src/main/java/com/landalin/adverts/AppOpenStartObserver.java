/*
 * Shows the App Open ad held by AdManager when onProcessStarted fires; AdInitListener registers it
 * with the process lifecycle. Does nothing until an ad has loaded.
 */
package com.landalin.adverts;

import com.yandex.mobile.ads.appopenad.AppOpenAd;

class AppOpenStartObserver extends DefaultProcessLifecycleObserver {

    public final AdManager manager;

    public AppOpenStartObserver(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProcessStarted() {
        // Показываем App Open Ad, когда процесс уже активен
        AppOpenAd appOpenAd = manager.appOpenAd;
        if (appOpenAd != null) {
            appOpenAd.show(manager.activity);
        }
    }
}
