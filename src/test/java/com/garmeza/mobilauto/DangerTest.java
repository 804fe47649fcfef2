/*
 * Checks the Тревога path: the confirmation dialog's text and buttons, then op 102 at the server
 * and a return to the status form.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Options, Danger: the confirmation's Yes sends the danger signal (op 102) and shows the status.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DangerTest {
    @Test
    public void dangerReachesTheServer() throws Exception {
        String screen = Phone.run(OrderJobs.logIn("until Статус", "wait 1000", "soft 1", "tap Тревога", "dialog Да"));

        // The full dialog line, title, question and both buttons, is compared as one string.
        assertTrue(screen, DispatchSetup.step(screen, "tap Тревога").contains("android dialog: Тревога | Отправить диспетчеру сигнал тревоги? [Да] [Нет]"));
        String yes = DispatchSetup.step(screen, "dialog Да");
        // Both conditions come from the same slice, the output printed after answering Да.
        assertTrue(yes, yes.contains("form: Статус") && yes.contains("server got: op 102"));
    }
}
