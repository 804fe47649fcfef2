/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: the states of an update's download and install.
 */
package com.google.android.play.core.install.model;

/**
 * Install states reported by AppUpdateInfo.installStatus and InstallState.installStatus.
 */
public final class InstallStatus {
    /** No update is being downloaded or installed. */
    public static final int UNKNOWN = 0;
    /** The update was installed. */
    public static final int INSTALLED = 4;
    /** A flexible update is downloaded and waits for completeUpdate. */
    public static final int DOWNLOADED = 11;

    /**
     * Play Core also has PENDING, DOWNLOADING, INSTALLING, FAILED and CANCELED, absent here.
     */
    private InstallStatus() {
    }
}
