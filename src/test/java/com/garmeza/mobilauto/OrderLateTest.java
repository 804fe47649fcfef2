/*
 * Logs in, takes the Вокзальная пл order, opens it from the running list and presses Опаздываю,
 * then 10 минут, all in one session. The test then checks the late form, the line sent, the return
 * to the order form and the pressed state kept on order 5002.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Late: the order form's Late opens the server's late minutes; picking one sends op 108 with the
 * minutes, and the order form is back with Late kept as pressed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderLateTest {
    @Test
    public void lateSendsTheMinutesPicked() throws Exception {
        List<String> actions = OrderJobs.logIn("tap Заказы", "tap Вокзальная пл", "tap Взять 5 минут",
                "tap Выполняемые", "tap Вокзальная пл", "tap Опаздываю", "tap 10 минут");
        String screen = Phone.run(actions);

        String late = DispatchSetup.step(screen, "tap Опаздываю");
        assertTrue(late, late.contains("form: Опоздание") && late.contains("[5 минут]") && late.contains("[10 минут]"));
        String sent = DispatchSetup.step(screen, "tap 10 минут");
        // The line must match whole: op 108 followed by the 10 minutes picked.
        assertTrue(sent, Arrays.asList(sent.split("\n")).contains("  server got: op 108 10"));
        assertTrue(sent, sent.contains("form: Заказ"));
        // Checked on the order's data in OrderDataList rather than in the form's text.
        assertTrue(OrderDataList.getInstance().getItem(5002).isButtonPressed(OrderForm.LATE));
    }
}
