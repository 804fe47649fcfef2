/*
 * Checks quitting from the status form. soft -1 opens the exit dialog and Да ends the app. After
 * that the server must receive op 5 and the Service must be stopped.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Quit from StatusForm: YES sends op 5 to the server, stops the Service and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchQuitTest {
    @Test
    public void quitSendsExitAndStops() throws Exception {
        // final, so the await lambda below can read it.
        final DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "soft -1", "dialog Да"));

            assertTrue(DispatchSetup.step(screen, "soft -1").contains("android dialog: Выход"));
            // The app's end shows up in the output after the dialog step, so the whole screen is
            // searched.
            assertTrue(screen, screen.contains("app: its process ended"));
            // The op-5 message may reach the server after Phone.run has returned, so the check
            // polls for up to 10 s; on failure the message shows everything the server received.
            assertTrue(server.getReceived().toString(), DispatchSetup.await(() -> server.getReceived().toString().contains("<f>5</f>")));
            assertFalse(Service.isStarted());
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
