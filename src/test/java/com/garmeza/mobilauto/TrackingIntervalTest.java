/*
 * Two helper threads push tracking settings at different moments: the slow file once login
 * succeeds and the fast one once the app's last fix is the second one fed. Four fixes 1.2 to 1.5 s
 * apart then show the interval at work: the second falls inside the slow interval and is not sent,
 * the third and fourth go out under the fast one.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The server's tracking settings set the interval: at 60 s the second of two fixes a second apart
 * is not sent; after new settings of 1 s both are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingIntervalTest {
    @Test
    public void settingsChangeTheInterval() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        Thread slow = TrackingTest.push(server, TrackingTest::isLoggedIn, "stubs/data/push-tracking-slow.xml");
        // The faster settings come once the app has the second fix.
        Thread fast = TrackingTest.push(server, () -> {
            Location last = Application.getLocationManager().getLastLocation();
            return (last != null) && (last.getLatitude() == 50.402);
        }, "stubs/data/push-tracking.xml");
        try {
            // The 1500 ms wait after the second fix leaves time for the fast settings to arrive
            // before the third.
            Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "wait 1500", "gps 50.401 30.44", "wait 1200", "gps 50.402 30.44",
                    "wait 1500", "gps 50.403 30.44", "wait 1200", "gps 50.404 30.44", "wait 500"));

            List<String> lists = TrackingTest.locationLists(server);
            // Four fixes fed, three sent: the missing one is 50.402.
            assertEquals(lists.toString(), 3, lists.size());
            assertTrue(lists.get(0), lists.get(0).contains("<lat>50.401</lat>"));
            assertTrue(lists.get(1), lists.get(1).contains("<lat>50.403</lat>"));
            assertTrue(lists.get(2), lists.get(2).contains("<lat>50.404</lat>"));
        } finally {
            slow.join();
            fast.join();
            hosts.stop();
            server.stop();
        }
    }
}
