/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: what the store says about the app's update, as made by StoreAppUpdateManager.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * The store's answer at the time of the request.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;
    private final int updatePriority;

    AppUpdateInfo(int updateAvailability, int installStatus, int updatePriority) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.updatePriority = updatePriority;
    }

    /**
     * An UpdateAvailability value.
     */
    public int updateAvailability() {
        return updateAvailability;
    }

    /**
     * An InstallStatus value.
     */
    public int installStatus() {
        return installStatus;
    }

    /**
     * Priority the publisher gave the update, 0 (lowest) to 5.
     */
    public int updatePriority() {
        return updatePriority;
    }

    /**
     * Both flow types can be started while the store offers an update.
     */
    public boolean isUpdateTypeAllowed(int updateType) {
        // The updateType argument is ignored. Play Core answers per flow type, so immediate may be
        // allowed while flexible is not, or the other way round.
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE ||
                updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }
}
