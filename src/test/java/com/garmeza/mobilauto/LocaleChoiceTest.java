/*
 * Runs with the system locale set to az and checks the order onStart uses: the stored locale, then
 * the system one, then the default. Every onStart restores the saved preferences, so each case
 * saves its locale before starting again.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Collections;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Application.onStart picks the stored locale, else the system's (exactly or by language), else
 * the default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "az")
public class LocaleChoiceTest {
    @Test
    public void storedThenSystemThenDefault() {
        // No stored locale; the system's "az" matches az-AZ by its language.
        String screen = Phone.run(Collections.<String>emptyList());
        Application application = Application.getInstance();
        assertEquals("az-AZ", application.getLocale());
        // The main form title is looked up in the az-AZ resources, which shows that the chosen
        // locale reached the shown form and not just the field.
        assertTrue(screen, screen.contains("form: " + L10nResources.getL10nResources("az-AZ").getString("MAIN_FORM_TITLE")));

        // A stored locale wins over the system's; each start restores the stored preferences.
        Preferences.getInstance().setLocale("uk-UA");
        // Saving first matters: onStart restores stored preferences, so an unsaved setLocale would
        // be replaced before the choice is made.
        assertTrue(Preferences.getInstance().save());
        application.onStart();
        assertEquals("uk-UA", application.getLocale());

        // Neither stored nor system locale is served: the default.
        Preferences.getInstance().setLocale("de-DE");
        assertTrue(Preferences.getInstance().save());
        // Switching the system locale to en-US removes the az match; otherwise the system step
        // would win before the default is reached.
        Locale.setDefault(Locale.US);
        application.onStart();
        assertEquals(L10nResources.DEFAULT_LOCALE, application.getLocale());
        // The default choice is also written back into the preferences, replacing the stored
        // de-DE.
        assertEquals(L10nResources.DEFAULT_LOCALE, Preferences.getInstance().getLocale());
    }
}
