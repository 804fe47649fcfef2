/*
 * Drives the app through Settings to the font form, picks large and bold, and saves with the first
 * soft key. It then checks that the app-wide default font changed and that both the reshown
 * settings form and the main form hold that very Font object. Finally it overwrites the default
 * and parses the stored preferences string to show that the saved copy brings the large bold font
 * back.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import android.content.Context;
import com.codename1.ui.Font;
import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Font: Save makes the chosen system font the default of the whole app and stores it, so the
 * next start applies it again.
 */
@RunWith(RobolectricTestRunner.class)
public class FontFormTest {
    @Test
    public void savedFontAppliedAppWideAndStored() {
        // The run answers the first dialog with Нет before reaching Settings; soft key 1 is the
        // save that the later checks depend on.
        Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Шрифт",
                "tap Крупный",
                "tap Жирный",
                "soft 1"));

        Font font = InterfaceUtilities.getDefaultFont();
        assertEquals(Font.SIZE_LARGE, font.getSize());
        assertEquals(Font.STYLE_BOLD, font.getStyle());
        // the settings form shown again and the main form behind it use it
        assertSame(font, ((DefaultButton) SettingsForm.getInstance().getContentPane().getComponentAt(0)).getTextArea().getUnselectedStyle().getFont());
        // assertSame rather than assertEquals: each form's button text must use the exact object
        // returned by getDefaultFont, so an equal but separate font would fail here.
        assertSame(font, ((DefaultButton) MainForm.getInstance().getContentPane().getComponentAt(0)).getTextArea().getUnselectedStyle().getFont());

        // The stored preferences bring it back after another font was set.
        InterfaceUtilities.setDefaultFont(Font.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The raw text the app wrote under the key data in the MainActivity shared preferences;
        // the monospace small font set just before is only replaced if parsing this text restores
        // the saved large bold one.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("data", null);
        assertTrue(PreferencesAndroid.createInstance().parse(stored));
        assertEquals(Font.SIZE_LARGE, InterfaceUtilities.getDefaultFont().getSize());
        assertEquals(Font.STYLE_BOLD, InterfaceUtilities.getDefaultFont().getStyle());
    }
}
