/*
 * Stateless singleton function that passes an Exception to ErrorLogger.log with an empty message,
 * then returns null.
 */
package app.ads.util;

import com.google.android.gms.internal.ads.Tu0;

import logging.ErrorLogger;

final class ExceptionLogger implements Tu0 {

    static final ExceptionLogger INSTANCE = new ExceptionLogger();

    private ExceptionLogger() {
    }

    @Override
    public final Object apply(Object obj) {
        // The cast throws ClassCastException if the input is not an Exception.
        Exception exc = (Exception) obj;
        ErrorLogger.log("", exc);
        // No value is produced.
        return null;
    }
}
