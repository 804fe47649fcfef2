/*
 * Stand-in for the AppKillerManager library (com.thelittlefireman.appkillermanager), which is not
 * served: its log helper.
 */
package com.thelittlefireman.appkillermanager.utils;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Logs an error; a null message is logged as "null".
     */
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
