/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: the listener for install state changes.
 */
package com.google.android.play.core.install;

/**
 * Receives install state changes from AppUpdateManager.registerListener.
 */
public interface InstallStateUpdatedListener {
    /**
     * Called on the main looper with each new state.
     */
    void onStateUpdate(InstallState state);
}
