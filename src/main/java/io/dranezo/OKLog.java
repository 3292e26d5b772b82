/*
 * Wraps android.util.Log under the fixed tag OKLog, with verbose and debug methods that each print
 * only when their compile-time flag is set.
 */
package io.dranezo;

import android.util.Log;

public class OKLog {
    /**
     * Both flags are false, so every method returns without logging and no String.format call
     * runs.
     */
    private static final boolean VERBOSE = false;
    private static final boolean DEBUG = false;

    public static void v(String message) {
        if (VERBOSE) {
            Log.v("OKLog", message);
        }
    }

    public static void v(String format, Object... args) {
        if (VERBOSE) {
            Log.v("OKLog", String.format(format, args));
        }
    }

    public static void d(String message) {
        if (DEBUG) {
            Log.d("OKLog", message);
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d("OKLog", String.format(format, args));
        }
    }
}
