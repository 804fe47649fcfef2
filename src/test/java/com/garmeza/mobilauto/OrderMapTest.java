/*
 * Takes the same steps as the one-point map test, but for the Вокзальная пл order. Four markers
 * are the order's three points plus the car, and the route arrives as one line of 4 points.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The order form's Map on a phone with Play services, tracked and with a fix: an order with
 * three points shows their three markers, the car and the route as one line through the two
 * legs the route engine gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderMapTest {
    @Test
    public void threePointsShowTheirMarkersTheCarAndTheRoute() throws Exception {
        String screen = Phone.run(OrderJobs.logIn("play-services", "push stubs/data/push-tracking.xml", "wait 500",
                "gps 50.4380 30.4650 10 225", "tap Заказы", "tap Вокзальная пл", "tap Карта"));
        String map = DispatchSetup.step(screen, "tap Карта");
        // A single line is expected even though the route engine gives two legs, so the legs must
        // be drawn joined.
        assertTrue(map, map.contains("form: Карта") && map.contains("map: 4 markers, 1 line of 4 points"));
    }
}
