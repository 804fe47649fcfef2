/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: whether the store offers an update.
 */
package com.google.android.play.core.install.model;

/**
 * Values of AppUpdateInfo.updateAvailability.
 */
public final class UpdateAvailability {
    /** The store has no newer version. */
    public static final int UPDATE_NOT_AVAILABLE = 1;
    /** The store offers a newer version. */
    public static final int UPDATE_AVAILABLE = 2;
    /** An immediate update started by the app has not finished. */
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    /**
     * Play Core also defines UNKNOWN (0), absent here.
     */
    private UpdateAvailability() {
    }
}
