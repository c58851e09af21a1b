/* Stand-in for the AppMetrica SDK (not served here): activate only logs that it ran, no network. */
package io.appmetrica.analytics;

import android.content.Context;
import android.util.Log;

public final class AppMetrica {

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        // Context and config are ignored.
        Log.i("AppMetrica", "activated (stand-in, nothing is sent)");
    }
}
