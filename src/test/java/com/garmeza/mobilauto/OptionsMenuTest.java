/*
 * Logs in through OrderJobs and runs one long session that opens each Options item and backs out
 * of it. DispatchSetup.step then picks that session's output at a single action and checks the
 * screen it produced. The menu text must match the whole item list in order, and each item must
 * open the form its text names. The gps action given before the menu makes the navigator's geo
 * intent carry those coordinates.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The status screen's Options shows exactly the items of the server's settings, in their order,
 * and each item that opens something opens what it names (the navigator at the last fix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsMenuTest {
    @Test
    public void menuHoldsTheServersItemsAndEachOpensItsForm() throws Exception {
        // the first back cancels the dialog asking for Google Play services, the top one as on a phone
        List<String> actions = OrderJobs.logIn("until Статус", "back", "wait 1000", "gps 50.435 30.48", "soft 1", "tap Навигатор",
                "tap Заказы", "back", "tap Фильтр заказов", "back", "tap Сортировка заказов", "back", "tap Связь", "back",
                "tap Настройки", "back", "tap Таксометр", "back", "tap Выход");
        // One run covers every item, so the assertions below read slices of the same output
        // instead of starting the phone again for each item.
        String screen = Phone.run(actions);

        // The output is matched from the Действия title through to soft, so a missing, extra or
        // moved item fails the test.
        String menu = DispatchSetup.step(screen, "soft 1");
        assertTrue(menu, menu.contains("form: Действия\n    [Встать в сектор]\n    [Выйти из сектора]\n    [Опуститься в очереди]\n"
                + "    [Заказы]\n    [Фильтр заказов]\n    [Сортировка заказов]\n    [Тревога]\n    [Связь]\n    [Занят]\n    [Выход]\n"
                + "    [Настройки]\n    [Таксометр]\n    [Навигатор]\n    [Топливо]\n    [Финансы]\n  soft"));
        // The geo URI must carry the coordinates from the earlier gps action, 50.435 and 30.48, as
        // the position the navigator opens at.
        assertTrue(screen, DispatchSetup.step(screen, "tap Навигатор").contains("started: android.intent.action.VIEW geo:50.435,30.48"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Заказы").contains("form: Горячие"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Фильтр заказов").contains("form: Фильтр"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Сортировка заказов").contains("form: Сортировка"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Связь").contains("form: Связь"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Настройки").contains("form: Настройки"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Таксометр").contains("form: Таксометр"));
        assertTrue(screen, DispatchSetup.step(screen, "back").contains("form: Действия"));
        assertTrue(screen, DispatchSetup.step(screen, "tap Выход").contains("android dialog: Выход"));
    }
}
