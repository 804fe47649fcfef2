/*
 * Declines the opening dialog, opens the theme choice in the settings and picks the light theme,
 * then checks the transcript, the live styles of the theme manager and of the settings and main
 * forms, and what was written to the shared preferences.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import android.content.Context;
import com.codename1.ui.plaf.UIManager;
import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Theme: picking the light theme applies it at once, to the form shown and to the forms Back
 * returns to, and stores it for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeFormTest {
    @Test
    public void lightAppliedAtOnceAndStored() {
        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Тема оформления",
                "tap Светлая"));

        assertTrue(screen, screen.contains("[Светлая]\n    [Тёмная]"));
        // the settings form comes back with its soft buttons
        assertTrue(screen, screen.substring(screen.lastIndexOf("> tap Светлая")).contains("soft: 1 OK | -1 Назад"));
        assertEquals("THEME_FORM_LIGHT", Preferences.getInstance().getThemeName());
        assertEquals(0xeceff1, UIManager.getInstance().getComponentStyle("Form").getBgColor());
        // Back leads to the settings and then the main form: both are drawn in the light theme.
        assertEquals(0xeceff1, SettingsForm.getInstance().getUnselectedStyle().getBgColor());
        assertEquals(0xffffff, MainForm.getInstance().getContentPane().getComponentAt(0).getUnselectedStyle().getBgColor());

        // Parsing the stored string into a fresh Preferences shows the theme was saved, not only
        // held in memory.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("data", null);
        Preferences read = PreferencesAndroid.createInstance();
        assertTrue(read.parse(stored));
        assertEquals("THEME_FORM_LIGHT", read.getThemeName());
    }
}
