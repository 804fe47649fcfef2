/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: the app store's update service. StoreAppUpdateManager answers it.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

/**
 * Checks for, downloads and installs an update of the app.
 */
public interface AppUpdateManager {
    /**
     * Asks the store about the app's update.
     */
    Task<AppUpdateInfo> getAppUpdateInfo();

    /**
     * Starts an update flow of the given AppUpdateType. Returns false if the info allows no such
     * flow.
     */
    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                     Activity activity, int requestCode)
            throws IntentSender.SendIntentException;

    /**
     * Installs a downloaded flexible update.
     */
    Task<Void> completeUpdate();

    /**
     * Adds a listener for install states.
     */
    void registerListener(InstallStateUpdatedListener listener);

    /**
     * Removes a listener added with registerListener.
     */
    void unregisterListener(InstallStateUpdatedListener listener);
}
