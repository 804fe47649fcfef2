/*
 * Walks the location ability through four device states in one sequence: no permission, permission
 * granted, GPS switched off, GPS provider removed. Robolectric's application and LocationManager
 * shadows set each state. The order matters, because each later state keeps the permission granted
 * earlier.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The location ability answers from the device: forbidden without the location permission,
 * disabled while GPS is off, unavailable without a GPS receiver, enabled otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtilitiesLocationTest {
    @Test
    public void locationAbilityFollowsPermissionAndGps() {
        // The preferences that the app's end saves.
        Preferences.setInstance(PreferencesAndroid.createInstance());

        // Not asked from the main thread, so not granted.
        assertFalse(PlatformUtilities.isLocationPermissionGranted(true));
        // Without the permission the status is forbidden, yet the ability still counts as
        // available, because the GPS provider still exists.
        assertEquals(Application.ABILITY_ENABLED_STATUS_FORBIDDEN, PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, false));
        assertTrue(PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PlatformUtilities.isLocationPermissionGranted(false));
        assertEquals(Application.ABILITY_ENABLED_STATUS_ENABLED, PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, false));

        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // The permission stays granted, so turning the provider off is the only change, and it
        // moves the status to disabled.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(Application.ABILITY_ENABLED_STATUS_DISABLED, PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, false));

        // Removing the provider, not just disabling it, is what makes the ability unavailable.
        gps.removeProvider(LocationManager.GPS_PROVIDER);
        assertFalse(PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION));
    }
}
