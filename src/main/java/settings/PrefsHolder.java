/*
 * A mutable static field: it is null until some code assigns it, and every reader in the process
 * shares it.
 */
package settings;

import android.content.SharedPreferences;

/**
 * The settings screens' preferences, set once by the first screen that opens.
 */
public final class PrefsHolder {
    public static SharedPreferences prefs;
}
