/*
 * Stand-in for the AppKillerManager library (com.thelittlefireman.appkillermanager), which is not
 * served: opens the power-saving screen of the maker of the device it runs on.
 */
package com.thelittlefireman.appkillermanager.managers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.thelittlefireman.appkillermanager.devices.DeviceBase;
import com.thelittlefireman.appkillermanager.utils.ActionsUtils;

/**
 * Finds the device by android.os.Build.MANUFACTURER and starts its screens.
 */
public final class KillerManager {
    /**
     * Screens that can be opened.
     */
    public enum Actions {
        /**
         * The library's Actions also has ACTION_AUTOSTART and ACTION_NOTIFICATIONS; only power
         * saving exists here.
         */
        ACTION_POWERSAVING
    }

    /**
     * Makers with a known power-saving screen: maker, package, activity.
     */
    private static final String[][] DEVICES = {
            {"huawei", "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"xiaomi", "com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"},
            {"samsung", "com.samsung.android.lool",
                    "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    private KillerManager() {
    }

    /**
     * The device this runs on, or null if its maker is not known.
     */
    public static DeviceBase getDevice() {
        // Only these three makers are matched; the library also recognizes others, such as Oppo
        // and Vivo, which give null here.
        for (String[] device : DEVICES) {
            if (device[0].equalsIgnoreCase(Build.MANUFACTURER))
                return new DeviceBase(new ComponentName(device[1], device[2]));
        }
        return null;
    }

    /**
     * True if the device is known and its screen for the action can be started.
     */
    public static boolean isActionAvailable(Context context, Actions action) {
        return ActionsUtils.isIntentAvailable(context, getIntent(context, action));
    }

    /**
     * Starts the device's screen for the action if it can be started.
     */
    public static void doAction(Context context, Actions action) {
        Intent intent = getIntent(context, action);
        if (!ActionsUtils.isIntentAvailable(context, intent))
            return;
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The intent for the action on this device, or null for an unknown device.
     */
    private static Intent getIntent(Context context, Actions action) {
        DeviceBase device = getDevice();
        if (device == null)
            return null;
        switch (action) {
            case ACTION_POWERSAVING:
            default:
                return device.getActionPowerSaving(context);
        }
    }
}
