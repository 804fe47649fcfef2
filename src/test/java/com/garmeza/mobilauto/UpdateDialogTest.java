/*
 * Declines the opening dialog, opens the update item in the settings with no update offered by the
 * store, and checks the transcript for the toast and the absence of the offer.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Update: the dialog asks the app store, which has no update for the app, and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    @Test
    public void storeWithoutUpdateIsReported() {
        String screen = Phone.run(Arrays.asList("dialog Нет", "tap Настройки", "tap Обновление"));

        assertTrue(screen, screen.contains("toast: Обновление / Установлена последняя версия программы."));
        assertFalse(screen, screen.contains("Обновить программу до новой версии?"));
    }
}
