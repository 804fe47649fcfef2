/*
 * Checks the login answer that asks for an update. A temporary copy of the server data gets an
 * update element inserted, and the store's update manager is told an update is available. After
 * login the update dialog must show with the Service stopped, and Нет must lead back to the main
 * menu without a login.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;
import com.google.android.play.core.appupdate.StoreAppUpdateManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A server that serves only newer versions answers the login with RESULT_CODE_UPDATE_NEEDED: the
 * update dialog opens, the connection ends, and NO goes back to MainForm.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispatchUpdateNeededTest {
    @Test
    public void oldVersionOpensTheUpdateDialog() throws Exception {
        File data = File.createTempFile("dispatch", ".xml");
        String state = new String(Files.readAllBytes(new File("stubs/data/dispatch.xml").toPath()), StandardCharsets.UTF_8);
        // The update element goes right after the opening dispatch tag, e.g. "<dispatch>…" becomes
        // "<dispatch><update>99.0</update>…".
        Files.write(data.toPath(), state.replace("<dispatch>", "<dispatch><update>99.0</update>").getBytes(StandardCharsets.UTF_8));
        // The server asks for a newer version, which the app store offers.
        StoreAppUpdateManager.setAvailableUpdate(2, 0);
        DispatchServer server = new DispatchServer(data);
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // "until Обновление" holds the script until the update dialog appears, so the checks
            // below run while it is open.
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Обновление", "dialog Нет"));

            String login = DispatchSetup.step(screen, "until Обновление");
            assertTrue(login, login.contains("android dialog: Обновление"));
            // The Service is already stopped while the dialog is showing.
            assertFalse(Service.isStarted());
            String no = DispatchSetup.step(screen, "dialog Нет");
            // After Нет the dialog must not show up again in that step.
            assertTrue(no, no.contains("form: Главное меню") && !no.contains("android dialog: Обновление"));
            assertFalse(Preferences.getInstance().getLoginSuccess());
        } finally {
            hosts.stop();
            server.stop();
            // The temporary file is removed even when an assertion fails.
            data.delete();
        }
    }
}
