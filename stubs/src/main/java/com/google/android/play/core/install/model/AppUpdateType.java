/*
 * Stand-in for the Play Core in-app update library (com.google.android.play:core 1.x), which is
 * not served: the kinds of update flow.
 */
package com.google.android.play.core.install.model;

/**
 * Update flow types for AppUpdateManager.startUpdateFlowForResult.
 */
public final class AppUpdateType {
    /** Downloads in the background while the app is used; the app installs it later. */
    public static final int FLEXIBLE = 0;
    /** Downloads and installs while the store's screen is shown. */
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
