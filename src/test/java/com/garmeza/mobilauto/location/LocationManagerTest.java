/*
 * Tests the app's LocationManager on its own after a minimal app start. The first test registers
 * listeners with different requests, reads back by reflection the request and listener the
 * Codename One location manager holds, and then feeds locations by hand with a real pause between
 * them to see which listener hears what. The second raises GNSS status events through
 * Robolectric's shadow of the Android location service and reads what a provider-state listener
 * recorded, idling the main looper after each step to deliver them. Listener serves both roles,
 * keeping every report as text in one list.
 */
package com.garmeza.mobilauto.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garmeza.mobilauto.Location;
import com.garmeza.mobilauto.phone.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-process location manager (what the Service runs) on a started app with location allowed:
 * it merges its listeners' requests into the one Codename One request, throttles each listener by
 * its own interval, and reports GPS going off and on to its provider-state listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    /**
     * A listener that keeps what it was told.
     */
    private static class Listener implements ILocationListener, ILocationProviderStateListener {
        private final String name;
        /**
         * Synchronized because the manager may tell listeners from other threads; one list keeps
         * location and provider-state reports in the order they came.
         */
        private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

        Listener(String name) {
            this.name = name;
        }

        @Override
        public String getLocationListenerName() {
            return name;
        }

        @Override
        public void onLocationUpdated(Location location) {
            // Recorded as lat,lng, so new Location(50.1, 30.1) reads 50.1,30.1.
            told.add(location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public String getLocationProviderStateListenerName() {
            return name;
        }

        @Override
        public void onLocationProviderStateChanged(String provider, int newState) {
            told.add(provider + " " + newState);
        }
    }

    private static com.codename1.location.LocationRequest nativeRequest() {
        // Read by reflection from the Codename One manager: the request it holds now.
        return ReflectionHelpers.callInstanceMethod(com.codename1.location.LocationManager.getLocationManager(), "getRequest");
    }

    @Test
    public void mergesRequestsAndThrottlesEachListener() throws Exception {
        // Declining the opening dialog is enough to start the app.
        Phone.run(Arrays.asList("dialog Нет"));
        LocationManager manager = new LocationManager();

        // The best priority and the lowest interval; when the next lowest is under twice the
        // lowest, three quarters of it. A passive request counts for nothing.
        Listener a = new Listener("a"), b = new Listener("b"), c = new Listener("c"), passive = new Listener("passive");
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, 60000), a));
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_LOW_ACCUARCY, 20000), b));
        assertEquals(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, nativeRequest().getPriority());
        // Intervals 60000 and 20000: the next lowest, 60000, is not under 40000, so 20000 stays.
        assertEquals(20000, nativeRequest().getInterval());
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_LOW_ACCUARCY, 30000), c));
        // With 30000 added the next lowest is under 40000, so three quarters of 20000, that is
        // 15000, is asked.
        assertEquals(15000, nativeRequest().getInterval());
        // High priority and 1000 ms, yet passive, so neither the priority nor the interval
        // changes.
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, 1000, true, true), passive));
        assertEquals(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, nativeRequest().getPriority());
        assertEquals(15000, nativeRequest().getInterval());
        // The same request for the same listener is no change, so addListener reports false.
        assertFalse(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, 60000), a));
        // A request that turns passive is a change: it counts for nothing from then on.
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, 60000, false, true), a));
        // Only b and c, both low, count now, so the priority drops to low.
        assertEquals(LocationRequest.PRIORITY_LOW_ACCUARCY, nativeRequest().getPriority());

        // Each listener is told at most once per its interval (less a fifth, at least 250 ms),
        // a send-all listener every time.
        Listener d = new Listener("d");
        // d's interval of 1000 gives a gap of 800 ms; a's 60000 gives 48000.
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, 1000), d));
        manager.locationUpdated(new Location(50.1, 30.1));
        // Right after the first, so a and d skip it; the passive listener, which sends all, does
        // not.
        manager.locationUpdated(new Location(50.2, 30.2));
        // 800 ms reaches d's gap but is far short of a's.
        Thread.sleep(800);
        manager.locationUpdated(new Location(50.3, 30.3));
        assertEquals(Arrays.asList("50.1,30.1"), a.told);
        assertEquals(Arrays.asList("50.1,30.1", "50.3,30.3"), d.told);
        assertEquals(Arrays.asList("50.1,30.1", "50.2,30.2", "50.3,30.3"), passive.told);
        assertEquals(50.3, manager.getLastLocation().getLatitude(), 0);

        // A listener may remove itself when it is told; the others are still told.
        Listener once = new Listener("0") {
            @Override
            public void onLocationUpdated(Location location) {
                manager.removeListener(this);
            }
        };
        assertTrue(manager.addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, 1000, true), once));
        manager.locationUpdated(new Location(50.4, 30.4));
        // The passive listener is still told after once removed itself in the same round.
        assertEquals(Arrays.asList("50.1,30.1", "50.2,30.2", "50.3,30.3", "50.4,30.4"), passive.told);

        // Without active requests the Codename One listener is released.
        for (Listener listener : new Listener[] {a, b, c, d})
            assertTrue(manager.removeListener(listener));
        // Only the passive listener is left, and it counts for nothing, so no Codename One
        // listener is held.
        assertNull(ReflectionHelpers.callInstanceMethod(com.codename1.location.LocationManager.getLocationManager(), "getLocationListener"));
    }

    @Test
    public void reportsGpsOffAndOnFromGpsStatus() throws Exception {
        Phone.run(Arrays.asList("dialog Нет"));
        LocationManager manager = new LocationManager();
        Listener state = new Listener("state");
        assertTrue(manager.addProviderStateListener(state));
        // Idling the main looper lets the registration take effect before the GNSS events arrive.
        idle();

        // The receiver stops and starts as GPS is switched off and on (the phone's gps off/on);
        // only a change between ok and not ok is reported.
        ShadowLocationManager gps = shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.simulateGnssStatusStarted();
        idle();
        gps.simulateGnssStatusFirstFix(1000);
        idle();
        gps.simulateGnssStatusStopped();
        idle();
        // Started, first fix and stopped give just two reports.
        assertEquals(Arrays.asList("gps 0", "gps 2"), state.told);
        manager.stop();
    }

    private static void idle() {
        // Runs what is queued on the main looper, where the receiver's callbacks come in.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
