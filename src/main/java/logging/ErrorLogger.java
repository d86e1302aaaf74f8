/*
 * Writes a message and its exception to the Android log at LogSettings.level.
 */
package logging;

import android.util.Log;

import util.LogSettings;

public final class ErrorLogger {

    static final String TAG = "ErrorLogger";

    public static void log(String message, Throwable throwable) {
        Log.println(LogSettings.level, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }
}
