/*
 * Stand-in for the AppKillerManager library (com.thelittlefireman.appkillermanager), which is not
 * served: checks whether an intent can be started.
 */
package com.thelittlefireman.appkillermanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent helpers.
 */
public final class ActionsUtils {
    private ActionsUtils() {
    }

    /**
     * True if the package manager resolves the intent to at least one activity.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null)
            return false;
        return !context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
