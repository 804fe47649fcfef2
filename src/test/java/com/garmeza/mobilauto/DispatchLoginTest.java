/*
 * Logs driver 101 in with the right password against a local dispatch server and checks the status
 * form and the stored login flag. It also checks the first message the server received, the login
 * request.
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
 * Log in with the right password: the dispatch server gets the login, StatusForm shows the driver
 * and the server's sectors, and the login success is kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchLoginTest {
    @Test
    public void rightPasswordShowsStatusForm() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // "until Статус" holds the script until the status form appears, so the assertions
            // below see the form after the server has answered.
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус"));

            String login = DispatchSetup.step(screen, "until Статус");
            assertTrue(login, login.contains("form: Статус"));
            assertTrue(login, login.contains("[Водитель 101]"));
            // 3 is the number of sectors in the server's data file.
            assertTrue(login, login.contains("[Секторы (3)]"));
            assertTrue(Preferences.getInstance().getLoginSuccess());
            String received = server.getReceived().get(0);
            // The login request is op 22, with the login in the a element and the password in the
            // p element, e.g. <a>101</a> and <p>1111</p>.
            assertTrue(received, received.contains("<f>22</f>") && received.contains("<a>101</a>") && received.contains("<p>1111</p>"));
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
