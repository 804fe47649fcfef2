/*
 * Taps the Help entries in order, then checks the About text on the screen and the intents the
 * other entries started. getNextStartedActivity returns them latest first, so the checks run in
 * reverse tap order: mail, site, privacy policy, manual.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Help: Manual and Privacy policy open their pages; About shows the version and the developer,
 * Webpage opens the site and E-mail starts a mail to support about the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFormTest {
    @Test
    public void pagesAndMailStarted() {
        // Four of the five entries start an activity; О программе only shows rows, which is why
        // four intents are read back below.
        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Справка",
                "tap Руководство пользователя",
                "tap Политика конфиденциальности",
                "tap О программе",
                "tap Сайт",
                "tap Электронная почта"));

        // The About rows appear as bracketed lines indented by four spaces, version first and
        // developer second.
        assertTrue(screen, screen.contains("[Версия 1.0]\n    [Разработчик Vendor]"));
        // the activities started, latest first
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent mail = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL holds an array, so the single support address is compared as a one-element
        // array.
        assertArrayEquals(new String[] {"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("MobilAuto", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the version line is required in the mail body; the rest of its text is not fixed by
        // this test.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Версия: 1.0"));
        assertEquals("https://vendor.example", application.getNextStartedActivity().getDataString());
        // The privacy policy page receives the current locale, ru-UA, as its lang parameter.
        assertEquals("https://vendor.example/mobile/privacy_policy.driver.html?lang=ru-UA", application.getNextStartedActivity().getDataString());
        Intent manual = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals("https://vendor.example/mobile/mobile.pdf", manual.getDataString());
    }
}
