/*
 * Writes to Android's log. debug uses the caller's tag, while info and error format their
 * arguments with String.format under the fixed "GameSdk" tag, so the arguments must match the
 * format.
 */
package core;

import android.util.Log;

public class Logger {
    private static final String TAG = "GameSdk";

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
