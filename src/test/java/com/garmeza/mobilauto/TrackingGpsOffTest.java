/*
 * Logs in against a local DispatchServer, has a helper thread push the tracking settings once
 * login succeeds, and feeds three fixes, with GPS switched off before the second and on again
 * before the third. The server's op 181 messages then show that the fix given while GPS was off
 * never went out.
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
 * GPS goes off while tracking: the status says so and no fix goes out; on again, the line goes
 * and the next fix reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingGpsOffTest {
    /**
     * The newlines and indent match the status line as the transcript lays it out, so the text is
     * not found inside some other line.
     */
    private static final String GPS_OFF = "\n    GPS выключен\n";

    @Test
    public void gpsOffShowsAndTrackingResumes() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        Thread settings = TrackingTest.push(server, TrackingTest::isLoggedIn, "stubs/data/push-tracking.xml");
        try {
            // The 1200 ms waits are longer than the 1 s interval of these settings, so no fix is
            // held back by throttling.
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "wait 1500", "gps 50.4501 30.5234",
                    "gps off", "wait 1200", "gps 50.4502 30.5234", "gps on", "wait 1200", "gps 50.4503 30.5234", "wait 500"));

            String off = DispatchSetup.step(screen, "gps off");
            assertTrue(off, off.contains("form: Статус") && off.contains(GPS_OFF));
            assertTrue(DispatchSetup.step(screen, "gps 50.4502 30.5234").contains("gps: off, no fix"));
            String on = DispatchSetup.step(screen, "gps on");
            assertFalse(on, on.contains(GPS_OFF));
            List<String> lists = TrackingTest.locationLists(server);
            assertEquals(lists.toString(), 2, lists.size());
            assertTrue(lists.get(0), lists.get(0).contains("<lat>50.4501</lat>"));
            assertTrue(lists.get(1), lists.get(1).contains("<lat>50.4503</lat>"));
        } finally {
            // The push thread is joined before the servers stop, so it has finished before they
            // go.
            settings.join();
            hosts.stop();
            server.stop();
        }
    }
}
