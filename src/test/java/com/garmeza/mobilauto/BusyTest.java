/*
 * Drives the busy flag on and off through the phone against a local dispatch server, then checks
 * both the screen and the server's log. The screen is checked through DispatchSetup.step slices of
 * the printed output. The server side is checked by pulling the u value out of every op-4 message
 * it received, in order.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Busy from the options menu sends the busy status (op 4, u 2) and the status screen's busy row
 * says so; tapping the row sends free (u 1) again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusyTest {
    @Test
    public void busyOnAndOffReachTheServerAndTheStatus() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // After login the options menu (soft 1) offers Занят; the second tap hits the status
            // row, which by then reads Занят (Да), and sets the driver free.
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "wait 1000", "soft 1", "tap Занят", "tap Занят (Да)"));

            assertTrue(DispatchSetup.step(screen, "wait 1000").contains("[Занят (Нет)]"));
            // step takes the last "tap Занят" line; "tap Занят (Да)" does not match it, because
            // the search includes the newline right after the action.
            String busy = DispatchSetup.step(screen, "tap Занят");
            assertTrue(busy, busy.contains("form: Статус") && busy.contains("[Занят (Да)]"));
            assertTrue(DispatchSetup.step(screen, "tap Занят (Да)").contains("[Занят (Нет)]"));
            List<String> statuses = new ArrayList<String>();
            for (String message : server.getReceived()) {
                // Status messages carry op 4 in the f element; the regex keeps only the u value,
                // e.g. "<f>4</f>…<u>2</u>" becomes "2".
                if (message.contains("<f>4</f>"))
                    statuses.add(message.replaceAll(".*<u>(.*?)</u>.*", "$1"));
            }
            // The order matters: busy (2) must come first and free (1) second, and any extra op-4
            // message breaks the equality.
            assertEquals("[2, 1]", statuses.toString());
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
