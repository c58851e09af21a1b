package com.landalin.adverts;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Full-screen content callback for AdMob ads. The component argument is not stored. Impressions
 * and clicks are only logged.
 */
public final class AdMobFullScreenCallback extends FullScreenContentCallback {

    public AdMobFullScreenCallback(ReceiverComponent component) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        Log.d("ADMOB", "Ad showed fullscreen content.");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        Log.e("ADMOB", "Ad failed to show fullscreen content.");
        throw null;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        Log.d("ADMOB", "Ad dismissed fullscreen content.");
        throw null;
    }

    @Override
    public void onAdImpression() {
        // Called when an impression is recorded for an ad.
        Log.d("ADMOB", "Ad recorded an impression.");
    }

    @Override
    public void onAdClicked() {
        // Called when ad is clicked.
        Log.d("ADMOB", "Ad was clicked.");
    }
}
