/*
 * Logs in with Play services present, pushes tracking on, gives a GPS position and opens the map
 * of the preliminary ул. Лесная, 40 order. Two markers are the single point and the car, and zero
 * lines means that no route was drawn.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The order form's Map for an order with one point: the route engine has no route for it (its
 * error), and the map still shows the point's marker and the car.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderMapOnePointTest {
    @Test
    public void onePointShowsItsMarkerAndTheCarWithoutRoute() throws Exception {
        String screen = Phone.run(OrderJobs.logIn("play-services", "push stubs/data/push-tracking.xml", "wait 500",
                "gps 50.4480 30.5050 8 90", "tap Заказы", "tap Предварительные", "tap ул. Лесная, 40", "tap Карта"));
        String map = DispatchSetup.step(screen, "tap Карта");
        assertTrue(map, map.contains("form: Карта") && map.contains("map: 2 markers, 0 lines"));
    }
}
