/*
 * Runs the Service for one last-location request without a running host: Robolectric records the
 * service starts the app makes instead of running them, so the test replays each on a Service it
 * builds and then idles the main looper to deliver the reply.
 */
package com.garmeza.mobilauto.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garmeza.mobilauto.Application;
import com.garmeza.mobilauto.Location;
import com.garmeza.mobilauto.Preferences;
import com.garmeza.mobilauto.PreferencesAndroid;
import com.garmeza.mobilauto.Service;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app asks the Service for the last location; with no fix known, the Service's reply carries
 * no location and the caller is still called back, with null.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePublicLocationManagerTest {
    @Test
    public void lastLocationWithoutFixAnswersNull() {
        // The preferences that the app's end saves.
        Preferences.setInstance(PreferencesAndroid.createInstance());
        Service.start();
        final List<Location> answers = new ArrayList<Location>();
        // The callback is only recorded here; the reply arrives after the steps below.
        assertTrue(Application.getLocationManager().getLastLocationAsync(new ILastLocationCallback() {
            @Override
            public void onLastLocation(Location location) {
                answers.add(location);
            }
        }));

        // The host runs the Service for what the app sent it; its reply comes back as a broadcast.
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        ServiceController<Service> service = Robolectric.buildService(Service.class).create();
        Intent intent;
        int startId = 0;
        // Each recorded start is replayed in order with start ids 1, 2 and so on, until none is
        // left.
        while ((intent = host.getNextStartedService()) != null)
            service.withIntent(intent).startCommand(0, ++startId);
        // The reply is a broadcast, delivered only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Called once, and with null since no fix was ever given.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        service.destroy();
    }
}
