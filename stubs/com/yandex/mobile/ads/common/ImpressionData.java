/* Stand-in for the Yandex Mobile Ads SDK (not served here): data about one ad impression; the app only prints it. */
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
