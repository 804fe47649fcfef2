/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: a local app store. It offers no update unless a test calls setAvailableUpdate;
 * updates "download" and "install" at once, as no store exists to fetch them from.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.Vector;

/**
 * The store's state is shared by all managers, as on a device.
 */
public class StoreAppUpdateManager implements AppUpdateManager {
    private static int offeredVersionCode = 0;
    private static int offeredPriority = 0;
    private static int installStatus = InstallStatus.UNKNOWN;

    private final Vector<InstallStateUpdatedListener> listeners = new Vector<>();

    /**
     * For tests only: makes the store offer an update with the given version code and priority
     * (0-5). A version code of 0 withdraws the offer.
     */
    public static synchronized void setAvailableUpdate(int versionCode, int priority) {
        offeredVersionCode = versionCode;
        offeredPriority = versionCode > 0 ? priority : 0;
        installStatus = InstallStatus.UNKNOWN;
    }

    /**
     * Answers from the store's current offer.
     */
    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (StoreAppUpdateManager.class) {
            return Task.forResult(new AppUpdateInfo(
                    offeredVersionCode > 0 ? UpdateAvailability.UPDATE_AVAILABLE
                            : UpdateAvailability.UPDATE_NOT_AVAILABLE,
                    installStatus, offeredPriority));
        }
    }

    /**
     * An immediate update is installed at once; a flexible one is downloaded and reported
     * DOWNLOADED to the listeners.
     */
    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                            Activity activity, int requestCode) {
        // The activity and request code are ignored: no Google Play screen opens and no result
        // reaches onActivityResult, whereas Play Core starts its update screen under that request
        // code.
        if (appUpdateInfo == null || !appUpdateInfo.isUpdateTypeAllowed(appUpdateType))
            return false;
        if (appUpdateType == AppUpdateType.IMMEDIATE) {
            install();
        } else {
            synchronized (StoreAppUpdateManager.class) {
                installStatus = InstallStatus.DOWNLOADED;
            }
            notifyListeners(InstallStatus.DOWNLOADED);
        }
        return true;
    }

    /**
     * Installs the downloaded update; fails when nothing is downloaded.
     */
    @Override
    public Task<Void> completeUpdate() {
        synchronized (StoreAppUpdateManager.class) {
            if (installStatus != InstallStatus.DOWNLOADED)
                return Task.forException(new IllegalStateException("no downloaded update"));
        }
        // Play Core's completeUpdate restarts the app into the new version; here the offer is only
        // withdrawn and the listeners hear INSTALLED, while the app keeps running.
        install();
        notifyListeners(InstallStatus.INSTALLED);
        return Task.forResult(null);
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * The offered version becomes the installed one, so nothing is offered any more.
     */
    private static synchronized void install() {
        offeredVersionCode = 0;
        offeredPriority = 0;
        installStatus = InstallStatus.UNKNOWN;
    }

    /**
     * Sends the state to every listener on the main looper.
     */
    private void notifyListeners(int status) {
        final InstallState state = new InstallState(status);
        for (final InstallStateUpdatedListener listener : new Vector<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateUpdate(state));
        }
    }
}
