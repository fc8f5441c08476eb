/*
 * Sends warning messages to the Android log under the fixed tag AppLog.
 */
package unnamed;

import android.util.Log;

public abstract class AppLog {
    public static final String TAG = "AppLog";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
