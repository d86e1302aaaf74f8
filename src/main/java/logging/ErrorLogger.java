/*
 * Writes a message and its exception to the Android log at error priority.
 */
package logging;

import android.util.Log;

public final class ErrorLogger {

    static final String TAG = "ErrorLogger";

    public static void log(String message, Throwable throwable) {
        Log.println(Log.ERROR, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }
}
