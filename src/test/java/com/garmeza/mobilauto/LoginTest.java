/*
 * Runs the app with a temporary data directory and saves three logins through the Водитель row:
 * 123 with password 456, then 12a, then 77. It checks the row after each save, then restores the
 * preferences the way the next start does and checks the stored login, the password and the file
 * on disk.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Driver row opens LoginForm; Save keeps a numeric login and the password, and they are
 * stored where the next start reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void saveKeepsNumericLoginAndPersistsIt() throws Exception {
        File data = Files.createTempDirectory("phone-data").toFile();
        // The later edits type only a login, so the password 456 from the first save has to
        // survive them, as the restored password shows.
        String screen = Phone.run(Arrays.asList("dialog Нет", "tap Водитель", "type 123", "type 456", "soft 1",
                "tap Водитель", "type 12a", "soft 1", "tap Водитель", "type 77", "soft 1"), data);

        // Splitting on the save step gives steps[0] as the output before the first save and
        // steps[i] as the output after the i-th save.
        String[] steps = screen.split("> soft 1");
        assertTrue(steps[0], steps[0].contains("form: Данные для входа"));
        assertTrue(steps[1], steps[1].contains("[Водитель 123]"));
        // A non-numeric login is not kept: the row shows no login.
        assertTrue(steps[2], steps[2].contains("[Водитель]"));
        assertTrue(steps[3], steps[3].contains("[Водитель 77]"));

        // The stored data, as the next start restores it.
        PreferencesAndroid stored = PreferencesAndroid.createInstance();
        assertTrue(stored.restore());
        assertEquals("77", stored.getLogin());
        assertEquals("456", stored.getPassword());
        // The preferences file lies under the data directory passed to Phone.run, which shows that
        // the store was written to disk and not only held in memory.
        assertTrue(new File(data, "shared_prefs/MainActivity.xml").isFile());
    }
}
