/*
 * Checks that answering Да in the first-start battery prompt starts the Xiaomi power-saving
 * activity. It uses the same setup as the settings-entry test: the maker is set, the activity is
 * registered, the script runs and the first started intent is compared.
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
 * YES in the battery prompt opens the vendor's power-saving screen where the device has one.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryPromptTest {
    @Test
    public void yesOpensVendorPowerSavingScreen() {
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName powerSaving = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        // Without this registration the device has no vendor screen to resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(powerSaving);

        // The whole script is this one answer, so the only activity the app could have started
        // comes from the prompt.
        Phone.run(Arrays.asList("dialog Да"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(powerSaving, started.getComponent());
    }
}
