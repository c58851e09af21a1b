/* Stand-in for the Yandex Mobile Ads SDK (not served here): callback of MobileAds.initialize. */
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
