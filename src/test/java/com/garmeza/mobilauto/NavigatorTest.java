/*
 * Installs a fake navigation app and picks it twice, first with Запомнить выбор ticked and then
 * without. It checks what the chooser offers and reads the stored navigator through the
 * preferences serializer after each pick.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Navigator: the chooser offers the installed navigation apps and the store; a choice is kept
 * only with "remember my choice" ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    @Test
    public void chosenNavigatorRememberedWhenAsked() {
        // The app is registered for geo, so the chooser lists it under its label Навигатор.
        Phone.install("org.example.navigator", "Навигатор", "MapActivity", "geo");

        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Выбор навигатора",
                "dialog Запомнить выбор",
                "dialog Навигатор"));

        assertTrue(screen, screen.contains("[Выбор навигатора] [Навигатор] [Google Play] ( ) Запомнить выбор"));
        // The stored value is the package name, not the label.
        assertEquals("org.example.navigator", storedNavigator());

        // Without the tick the choice is not kept.
        Phone.run(Arrays.asList("tap Выбор навигатора", "dialog Навигатор"));
        assertTrue(Utilities.isStringEmpty(storedNavigator(), false));
    }

    /**
     * The navigator the preferences keep, empty if none.
     */
    private static String storedNavigator() {
        // Writes the navigator preference into an empty MessageNode; the first child's text holds
        // the stored package.
        MessageNode node = new MessageNode();
        PlatformUtilities.serializePreferencesNavigatorNode(node);
        return node.getChild(0).getText();
    }
}
