/*
 * Checks a login with a wrong password. The server's error text must show as a toast, the app must
 * return to the main menu, the login flag must stay false and no Service may be left.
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
 * Log in with a wrong password: the server's text is shown, the app is back on MainForm and the
 * connection and the Service are stopped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchWrongPasswordTest {
    @Test
    public void wrongPasswordShowsTheServersTextAndMainForm() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // No actions follow Войти, so its step runs to the end of the output and holds the
            // whole answer.
            String screen = Phone.run(DispatchSetup.logIn("101", "9999"));

            String login = DispatchSetup.step(screen, "tap Войти");
            assertTrue(login, login.contains("form: Главное меню"));
            // The toast text comes from the server's answer.
            assertTrue(login, login.contains("toast: Ошибка / Неверный позывной или пароль"));
            assertFalse(Preferences.getInstance().getLoginSuccess());
            assertFalse(Service.isStarted());
            // Both checks are needed: the Service must be neither started nor still held as an
            // instance.
            assertNull(Service.getInstance());
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
