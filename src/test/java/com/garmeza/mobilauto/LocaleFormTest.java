/*
 * Picks Українська in the language list and checks how the list names each locale, the restart
 * toast, and that only the stored locale changes. A further onStart then runs with uk-UA and
 * serves its strings.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Locale: the list shows each locale by its own name; picking another stores it and says a
 * restart is needed; the next start speaks it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleFormTest {
    @Test
    public void pickedLocaleStoredAndUsedAfterRestart() {
        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Язык",
                "tap Українська"));

        // Each locale is listed in its own language, in this order.
        assertTrue(screen, screen.contains("[Русский]\n    [Українська]\n    [Azərbaycan]"));
        assertTrue(screen, screen.contains("toast: Внимание / Изменения вступят в силу после перезапуска программы."));
        assertEquals("uk-UA", Preferences.getInstance().getLocale());
        // The running app still speaks ru-UA; the pick only changed the stored preference.
        assertEquals("ru-UA", Application.getInstance().getLocale());

        // onStart plays the next start, which reads the stored locale.
        Application.getInstance().onStart();
        assertEquals("uk-UA", Application.getInstance().getLocale());
        // The lookup now answers from the uk-UA resources.
        assertEquals("Головне меню", Application.getInstance().localization_getValue("MAIN_FORM_TITLE"));
    }
}
