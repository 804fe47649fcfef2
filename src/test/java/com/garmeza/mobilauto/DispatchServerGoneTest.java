/*
 * Simulates a server outage while the driver is logged in. A second thread waits for a successful
 * login, stops the server for 3 s and restarts it on the same port, while the phone script waits.
 * The 2 s wait catches the outage: the problem line, the toast and the error text. The 8 s wait
 * catches the reconnect. The server must then have seen exactly two logins.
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
import org.robolectric.shadows.ShadowToast;

/**
 * The server goes away while the driver is logged in: the driver is warned (notification 6 and a
 * text), the app keeps reconnecting, and the driver is back when the server returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchServerGoneTest {
    /**
     * StatusForm's line under the driver while the connection has a problem.
     */
    private static final String PROBLEM = "\n    Проблемы со связью\n";

    @Test
    public void reconnectsWhenTheServerReturns() throws Exception {
        final DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        // The port is kept so the restart can reopen the same one, which the taxi hosts point at.
        final int port = server.start(0);
        TaxiHostsServer hosts = DispatchSetup.hosts(port);
        // Once logged in the server goes away for 3 s and comes back on its port.
        Thread outage = new Thread(() -> {
            try {
                // Up to three 10 s polls, so at most about 30 s; after that the outage starts even
                // if login never succeeded. The null check covers the time before Preferences
                // exists.
                for (int i = 0; (i < 3) && !DispatchSetup.await(() -> (Preferences.getInstance() != null) && Preferences.getInstance().getLoginSuccess()); i++)
                    ;
                server.stop();
                Thread.sleep(3000);
                // The restarted server keeps one received list across both runs, since the login
                // count below expects both logins in it.
                server.start(port);
            } catch (Exception ex) {
                // the test fails on what it asserts
            }
        });
        outage.start();
        try {
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "wait 2000", "wait 8000"));

            String gone = DispatchSetup.step(screen, "wait 2000");
            // The problem line is matched with its indentation and newlines, so only StatusForm's
            // line under the driver counts.
            assertTrue(gone, gone.contains("form: Статус") && gone.contains(PROBLEM));
            // ShadowToast sees the toast's raw text with its line break, while the phone prints it
            // as "Ошибка / …"; both are checked.
            assertTrue(ShadowToast.showedToast("Внимание\r\nПроблемы со связью"));
            assertTrue(gone, gone.contains("toast: Ошибка / Проблемы со связью"));
            String back = DispatchSetup.step(screen, "wait 8000");
            assertTrue(back, back.contains("form: Статус") && !back.contains(PROBLEM));
            int logins = 0;
            for (String message : server.getReceived())
                logins += message.contains("<f>22</f>") ? 1 : 0;
            // One login at the start and one on reconnect; a third would mean an extra reconnect.
            assertEquals(2, logins);
            assertTrue(Preferences.getInstance().getLoginSuccess());
        } finally {
            // The thread is joined first, so its restart cannot come after the final stop and
            // leave the server running.
            outage.join();
            hosts.stop();
            server.stop();
        }
    }
}
