/*
 * With no navigation app installed, opens the navigator chooser and picks Google Play. It checks
 * the chooser's row and the store search intent that was started.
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

/**
 * Navigator: with no navigation app installed the chooser offers the store, which opens its
 * search for one.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorStoreTest {
    @Test
    public void noNavigatorOffersTheStore() {
        String screen = Phone.run(Arrays.asList("dialog Нет", "tap Настройки", "tap Выбор навигатора", "dialog Google Play"));

        // The chooser shows its title, the store as the only choice and an unticked Запомнить
        // выбор.
        assertTrue(screen, screen.contains("[Выбор навигатора] [Google Play] ( ) Запомнить выбор"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A market scheme URI, searching apps for navigation.
        assertEquals("market://search?q=navigation&c=apps", started.getDataString());
    }
}
