/*
 * Stand-in for the AppKillerManager library (com.thelittlefireman.appkillermanager), which is not
 * served: one device maker's settings screens.
 */
package com.thelittlefireman.appkillermanager.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * A device and the activity of its maker's power-saving screen.
 */
public class DeviceBase {
    private final ComponentName powerSavingActivity;

    /**
     * A device whose maker's power-saving screen is the given activity.
     */
    public DeviceBase(ComponentName powerSavingActivity) {
        this.powerSavingActivity = powerSavingActivity;
    }

    /**
     * An intent for the maker's power-saving screen.
     */
    public Intent getActionPowerSaving(Context context) {
        return new Intent().setComponent(powerSavingActivity);
    }

    /**
     * True before Android 6 (no doze) or when the app is already exempt from battery
     * optimizations.
     */
    public boolean isActionDozeModeNotNecessary(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * An intent for Android's list of battery optimization exemptions.
     */
    public Intent getActionDozeMode(Context context) {
        return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }
}
