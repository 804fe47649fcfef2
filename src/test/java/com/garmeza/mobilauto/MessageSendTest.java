/*
 * Logs in, opens Связь from the options and sends through both forms. The dispatcher form saves
 * once empty and then with a text; the driver form tries call sign abc, then the driver's own 101,
 * then 12 with the same text. The checks find the error toasts and count the op 113 sends.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From Options, Communication: a message for the dispatcher reaches the server as op 112 and one
 * for driver 12 as op 113 "12;text"; an empty text, a call sign that is no number and the
 * driver's own call sign are refused with their errors and send nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageSendTest {
    @Test
    public void messagesReachTheServerAndBadOnesAreRefused() throws Exception {
        // Saving the driver form with abc and then with 101 must both be refused before 12
        // succeeds.
        String screen = Phone.run(OrderJobs.logIn("until Статус", "wait 1000", "soft 1", "tap Связь", "tap Сообщение диспетчеру",
                "soft 1", "type Пробка на мосту", "soft 1", "tap Сообщение водителю", "type abc", "type Привет", "soft 1",
                "type 101", "wait 1", "soft 1", "type 12", "soft 1"));

        String empty = DispatchSetup.step(screen, "tap Сообщение диспетчеру");
        // The output after the step that opened the dispatcher form; it must start with the empty
        // save, show the error and contain no server send before the first typing.
        empty = screen.substring(screen.indexOf(empty) + empty.length());
        assertTrue(empty, empty.startsWith("\n> soft 1") && empty.contains("toast: Ошибка / Введите текст сообщения.") && !empty.substring(0, empty.indexOf("> type")).contains("server got"));
        assertTrue(screen, screen.contains("  server got: op 112 Пробка на мосту\n"));
        // The call sign field still shows abc when the text is typed.
        assertTrue(screen, DispatchSetup.step(screen, "type Привет").contains("{abc}"));
        // wait 1 ends a step right after 101 is typed, so that step shows the field holding 101.
        String self = DispatchSetup.step(screen, "wait 1");
        assertTrue(self, self.contains("{101}"));
        String steps = screen.substring(screen.indexOf("> type Привет"));
        assertTrue(steps, steps.contains("toast: Ошибка / Неверный позывной водителя.") && steps.contains("toast: Ошибка / Нельзя отправить сообщение самому себе."));
        assertTrue(steps, steps.contains("  server got: op 113 12;Привет\n"));
        // Splitting on the marker gives one more piece than it occurs, so exactly one op 113
        // reached the server.
        assertEquals(steps, 1, steps.split("server got: op 113").length - 1);
    }
}
