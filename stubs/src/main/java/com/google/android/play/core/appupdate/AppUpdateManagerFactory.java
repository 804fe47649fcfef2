/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: creates the app's AppUpdateManager.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Makes AppUpdateManager instances.
 */
public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    /**
     * A manager talking to the local store. The store lives in this process, so the context is
     * not needed to reach it.
     */
    public static AppUpdateManager create(Context context) {
        return new StoreAppUpdateManager();
    }
}
