/* Stand-in for the Yandex Mobile Ads SDK (not served here): a reward; the stand-in never delivers one by itself. */
package com.yandex.mobile.ads.rewarded;

public interface Reward {
    int getAmount();
}
