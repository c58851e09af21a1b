package com.landalin.adverts;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.yandex.mobile.ads.common.InitializationListener;

/**
 * Loads an App Open ad once the mobile ad SDK is initialized and shows it when the process starts.
 */
public final class AdInitListener implements InitializationListener {
    public final Object manager;

    public AdInitListener(Object manager) {
        this.manager = manager;
    }

    @Override
    public void onInitializationCompleted()  {
        // The object passed in must be an AdManager, otherwise a ClassCastException is thrown.
        AdManager adManager = (AdManager) manager;
        // The load starts before the observer is added, so the first ad is shown by the load
        // listener and later ones at process start.
        adManager.loadAppOpenAd();
        final AppOpenStartObserver observer = new AppOpenStartObserver(adManager);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }
}
