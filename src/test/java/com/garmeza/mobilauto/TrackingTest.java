/*
 * Logs in against a local DispatchServer, pushes the tracking settings from a helper thread once
 * login has succeeded, and feeds two fixes; the server's op 181 messages, the location manager and
 * the status screen are then checked. The static helpers push, isLoggedIn and locationLists are
 * shared by the other tracking tests, which start their settings threads and filter the server's
 * messages the same way.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Logged in, with the server's tracking settings: two GPS fixes reach the server as location
 * lists (op 181) with the fixes' coordinates, the app's location manager holds the last fix and
 * the status names the sector it lies in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {
    @Test
    public void fixesReachTheServerAsLocationLists() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        // Started before the script, so it can watch for login while the phone plays.
        Thread settings = push(server, TrackingTest::isLoggedIn, "stubs/data/push-tracking.xml");
        try {
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "wait 1500",
                    "gps 50.4501 30.5234 12.5 90", "wait 1200", "gps 50.4522 30.5301", "wait 500"));

            List<String> lists = locationLists(server);
            assertEquals(lists.toString(), 2, lists.size());
            // The first list also carries the login 101.
            assertTrue(lists.get(0), lists.get(0).contains("<lat>50.4501</lat><lng>30.5234</lng>") && lists.get(0).contains("<a>101</a>"));
            assertTrue(lists.get(1), lists.get(1).contains("<lat>50.4522</lat><lng>30.5301</lng>"));
            assertEquals(50.4522, Application.getLocationManager().getLastLocation().getLatitude(), 1e-9);
            String fix = DispatchSetup.step(screen, "gps 50.4522 30.5301");
            assertTrue(fix, fix.contains("[Секторы (ЦЕНТР/3)]"));
        } finally {
            // Joining waits out the push thread, at most three awaits, before the servers stop.
            settings.join();
            hosts.stop();
            server.stop();
        }
    }

    /**
     * Polled from the push thread, possibly before the app has set its preferences, hence the null
     * check.
     */
    static boolean isLoggedIn() {
        return (Preferences.getInstance() != null) && Preferences.getInstance().getLoginSuccess();
    }

    /**
     * The server pushes the message in the file (server settings) once the condition holds
     * (within 30 s), while the phone plays its script.
     */
    static Thread push(final DispatchServer server, final BooleanSupplier condition, final String file) {
        Thread thread = new Thread(() -> {
            try {
                // Up to three awaits, stopping at the first that sees the condition hold.
                for (int i = 0; (i < 3) && !DispatchSetup.await(condition); i++)
                    ;
                // Checked once more, so nothing is pushed if the condition never held; the file is
                // read as UTF-8 and trimmed.
                if (condition.getAsBoolean())
                    server.push(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8).trim());
            } catch (Exception ex) {
                // the test fails on what it asserts
            }
        });
        thread.start();
        return thread;
    }

    /**
     * The location lists (op 181) the server received, in order.
     */
    static List<String> locationLists(DispatchServer server) {
        // Kept in the order the server received them, as whole messages.
        List<String> lists = new ArrayList<String>();
        for (String message : server.getReceived()) {
            if (message.contains("<f>181</f>"))
                lists.add(message);
        }
        return lists;
    }
}
