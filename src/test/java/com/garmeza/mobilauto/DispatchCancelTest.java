/*
 * Checks cancelling a login that is still waiting for the server's answer. Driver 103's answer is
 * delayed. The phone cancels right after Войти and then waits long enough for the late answer to
 * arrive. The test then checks that it logged nobody in and left no Service running.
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
 * Cancel while the server has not answered the login yet (driver 103's answer comes 5 s late):
 * the connection and the Service stop and MainForm shows; the late answer logs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchCancelTest {
    @Test
    public void cancelStopsTheConnection() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // soft -1 cancels on the connecting form; the 6000 ms wait outlasts the server's 5 s
            // delay, so the late answer does arrive.
            String screen = Phone.run(DispatchSetup.logIn("103", "3333", "soft -1", "wait 6000"));

            assertTrue(DispatchSetup.step(screen, "tap Войти").contains("form: Подключение"));
            // The first message the server received is the login for 103, so the request had gone
            // out before the cancel.
            assertTrue(server.getReceived().get(0).contains("<a>103</a>"));
            String after = DispatchSetup.step(screen, "wait 6000");
            assertTrue(after, after.contains("form: Главное меню"));
            // The login flag stays false even after the late answer has come in.
            assertFalse(Preferences.getInstance().getLoginSuccess());
            assertFalse(Service.isStarted());
            assertNull(Service.getInstance());
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
