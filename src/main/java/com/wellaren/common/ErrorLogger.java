/*
 * Logs any Throwable at error level under one tag, with its stack trace.
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable ex) {
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
