/*
 * Runs the taxi-service dialog with id 7 against the servers the script starts, then checks the
 * stored server list, the id and the MainForm row.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Display;
import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * The driver enters a taxi service id the taxi-hosts server knows: the server list becomes that
 * service's and MainForm's Taxi service row shows its name and settlement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaxiServiceTest {

    @Test
    public void knownIdFetchesTheServiceServers() {
        String printed = Phone.run(Arrays.asList("server", "tap Служба такси", "type 7", "soft 1"));

        ServerDataList list = Preferences.getInstance().getServerDataList();
        // The dispatch port comes from the printed output, and the list must hold only that
        // loopback host and port.
        String port = printed.replaceAll("(?s).*server: dispatch on port (\\d+).*", "$1");
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress() + ":" + port, list.toString());
        assertEquals(7, list.getTaxiServiceId());
        assertTrue(Display.getInstance().getCurrent() instanceof MainForm);
        // The row joins the service name with its settlement in brackets.
        assertTrue(printed, printed.contains("[Служба такси / Такси Плюс (Киев)]"));
    }
}
