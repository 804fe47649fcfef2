/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: one step of an update's download and install, sent to registered listeners.
 */
package com.google.android.play.core.install;

/**
 * An install state change.
 */
public class InstallState {
    /**
     * Play Core's InstallState also gives download bytes and an error code.
     */
    private final int installStatus;

    /**
     * A state with the given InstallStatus value.
     */
    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    /**
     * The InstallStatus value of this state.
     */
    public int installStatus() {
        return installStatus;
    }
}
