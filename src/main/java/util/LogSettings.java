/*
 * The Android log priority that the app's error logging writes at.
 */
package util;

import android.util.Log;

public final class LogSettings {

    public static int level = Log.ERROR;
}
