/*
 * Fills one Preferences instance, serializes it, parses the text into a second, fresh instance and
 * compares the two field by field.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What Preferences serializes, parse reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void serializeThenParseRoundTrip() {
        Preferences saved = PreferencesAndroid.createInstance();
        Preferences.setInstance(saved);
        // Login and password are not kept verbatim: after the round trip, 0042 loses its leading
        // zeros and the spaces around 9 are gone.
        saved.setLogin("0042");
        saved.setPassword(" 9 ");
        saved.setLocale("uk-UA");
        saved.setThemeName("THEME_FORM_LIGHT", false);
        saved.setOrderMode(2);
        saved.setOrderListLineCutCount(3);
        saved.getServerDataList().addItem("127.0.0.1", 7001);
        saved.getServerDataList().addItem("localhost", 7002);

        Preferences read = PreferencesAndroid.createInstance();
        assertTrue(read.parse(saved.serialize()));
        assertEquals("42", read.getLogin());
        assertEquals("9", read.getPassword());
        assertEquals("uk-UA", read.getLocale());
        assertEquals("THEME_FORM_LIGHT", read.getThemeName());
        assertEquals(2, read.getOrderMode());
        assertEquals(3, read.getOrderListLineCutCount());
        // Servers come back in insertion order as host:port pairs joined by semicolons.
        assertEquals("127.0.0.1:7001;localhost:7002", read.getServerDataList().toString());
    }
}
