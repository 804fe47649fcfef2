/*
 * Asks GoogleRouteEngine for a route through three points and turns each leg the callback reports
 * into a text of latitude,longitude pairs. GetRoute only starts the request; the answer comes
 * through the callback, which must hand back the same request object, while OnError fails the
 * test. The main looper is drained before checking, because the callback runs there.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route's legs from the directions answer: one location list per leg, each from one point
 * to the next, given back with the request object.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleRouteEngineTest {
    @Test
    public void oneLegPerPairOfPoints() {
        // A fresh Preferences is installed so that the engine reads default settings rather than
        // ones left by another test.
        Preferences.setInstance(new Preferences());
        List<Location> points = Arrays.asList(new Location(50.4437, 30.4903), new Location(50.4265, 30.4590), new Location(50.4017, 30.4497));
        final Object request = new Object();
        final List<String> legs = new ArrayList<String>();
        // The true result only says that the request was accepted; legs stays empty until the
        // looper runs.
        assertTrue(new GoogleRouteEngine().GetRoute(points, request, new IRouteEngineCallback() {
            public void OnError(Object requestObject, Throwable t) {
                fail(t.getMessage());
            }

            public void OnSuccess(Object requestObject, Iterable<Iterable<Location>> routeLocations) {
                assertSame(request, requestObject);
                for (Iterable<Location> leg : routeLocations) {
                    StringBuilder text = new StringBuilder();
                    for (Location location : leg)
                        text.append(text.length() == 0 ? "" : " ").append(location.getLatitude()).append(',').append(location.getLongitude());
                    legs.add(text.toString());
                }
            }
        }));
        // Without idling the main looper no callback would have run, and legs would compare as
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Three points give two legs, and the middle point both ends the first and starts the
        // second; 30.4590 prints as 30.459 because Java's double-to-text drops trailing zeros.
        assertEquals(Arrays.asList("50.4437,30.4903 50.4265,30.459", "50.4265,30.459 50.4017,30.4497"), legs);
    }
}
