/*
 * Changes the interface form: it ticks the shared order list and the title time, unticks two
 * columns, limits the message lines and types 4 as the count. It saves with soft key 1 and reopens
 * the form, then checks both the stored values and what the reopened form shows.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Interface settings: order mode, mode bits and a line-cut count are saved and shown again; the
 * new order mode survives a mode-bit change saved with it.
 */
@RunWith(RobolectricTestRunner.class)
public class InterfaceFormTest {
    @Test
    public void savedAndShownAgain() {
        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Интерфейс",
                "tap Общий список заказов",
                "tap Показывать время в заголовке",
                "tap Кнопки в два столбца",
                "tap Ограничить число строк в списке сообщений",
                "tap Число строк",
                "type 4",
                "soft 1",
                "tap Интерфейс"));

        // mixed (1) and preliminary (2); title time (4) and map taking (0x100), two columns off
        assertEquals(3, Preferences.getInstance().getOrderMode());
        // Each tap on a mode row flips one bit; 0x100, which no tap touched, is still set next to
        // the new title-time bit, and the two-column bit that was on is now off.
        assertEquals(0x104, ImplementationFactoryFullScreen.getInstanceFullScreen().getMode());
        assertEquals(4, Preferences.getInstance().getMessageListLineCutCount());
        // Only the output after the last tap on Интерфейс is searched, so the form as it looked
        // before the changes cannot satisfy these checks.
        String reopened = screen.substring(screen.lastIndexOf("> tap Интерфейс"));
        assertTrue(reopened, reopened.contains("(x) Общий список заказов"));
        assertTrue(reopened, reopened.contains("(x) Показывать время в заголовке"));
        assertTrue(reopened, reopened.contains("( ) Кнопки в два столбца"));
        // The line count is shown in braces, the way the screen text renders an edit field.
        assertTrue(reopened, reopened.contains("{4}"));
    }
}
