/*
 * Looks up service 7 against the default taxi-hosts data, which fills the server list. It then
 * points the taxi-hosts server at a file that knows only service 9 and looks up again. The checks
 * prove that the failed second lookup leaves the first list, name and form in place and shows no
 * toast.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.codename1.ui.Display;
import com.garmeza.mobilauto.phone.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The taxi-hosts server no longer knows the driver's service (404): the server list the app has
 * stays, MainForm is shown again and no message appears.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaxiServiceErrorTest {

    /**
     * The folder and the hosts file in it are deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unknownIdKeepsTheList() throws Exception {
        File other = folder.newFile("taxi-hosts.txt");
        Files.write(other.toPath(), "9 | Такси | Львов | {dispatch}\n".getBytes(StandardCharsets.UTF_8));
        String printed = Phone.run(Arrays.asList("server", "tap Служба такси", "type 7", "soft 1",
                "server " + other.getAbsolutePath(), "tap Служба такси", "soft 1"));

        ServerDataList list = Preferences.getInstance().getServerDataList();
        // The dispatch port is read from the printed output. (?s) lets .* span lines; without a
        // match the whole text stays, and the next assert fails.
        String port = printed.replaceAll("(?s).*server: dispatch on port (\\d+).*", "$1");
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress() + ":" + port, list.toString());
        assertEquals("Такси Плюс", list.getTaxiServiceName());
        assertTrue(Display.getInstance().getCurrent() instanceof MainForm);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
