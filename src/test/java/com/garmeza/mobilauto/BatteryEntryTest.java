/*
 * Checks that the battery entry in the settings starts the Samsung power-saving activity. The test
 * sets the device maker to Samsung and registers that activity with Robolectric's package manager.
 * It then runs the phone script and compares the first activity the application started with the
 * registered component.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Battery: the settings entry opens the vendor's power-saving screen, as YES in the first-start
 * prompt does.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryEntryTest {
    @Test
    public void entryOpensVendorPowerSavingScreen() {
        ShadowBuild.setManufacturer("Samsung");
        ComponentName powerSaving = new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        // The activity is registered so the package manager can resolve it; the device "has one"
        // only after this call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(powerSaving);

        // The first-start prompt is answered with Нет, so any activity that starts afterwards
        // comes from the settings entry.
        Phone.run(Arrays.asList("dialog Нет", "tap Настройки", "tap Работа без экономии батареи"));

        // getNextStartedActivity gives null when nothing was started, which is why assertNotNull
        // comes before the component check.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(powerSaving, started.getComponent());
    }
}
