/*
 * Logs in, takes three orders by different routes and fires every order action in one session,
 * then reads slices of that session with DispatchSetup.step. The order form's texts and buttons
 * are checked first. A table then pairs each tapped action with the op line the server must have
 * received. Last, the OrderDataList entries show which orders left the running page and which one
 * was closed as done.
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
 * The order form shows a running order's texts and the actions the server's settings list; each
 * action reaches the server with its op, and Close closes the order: it leaves the running list
 * and stays on the own list as closed. The client's
 * cancel and a preliminary order taken by mistake close it as well.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderActionsTest {
    @Test
    public void actionsReachTheServerAndCloseClosesTheOrder() throws Exception {
        // the first back cancels the dialog asking for Google Play services, the top one as on a phone
        List<String> actions = OrderJobs.logIn("back", "tap Заказы", "tap Вокзальная пл", "tap Взять 5 минут",
                "tap Выполняемые", "tap Вокзальная пл", "tap На месте", "tap С пассажиром", "tap Пассажир высажен",
                "tap Продлить маршрут", "tap Соединить с клиентом", "tap Простой", "tap Автоматический простой",
                "tap Добавить точку маршрута", "tap Закрыть заказ", "tap Свои",
                "tap Горячие", "tap ул. Садовая, 12", "tap Взять 5 минут", "tap Выполняемые", "tap ул. Садовая, 12", "tap Отказ клиента", "back",
                "tap Предварительные", "tap ул. Лесная, 40", "tap Взять", "tap Выполняемые", "tap ул. Лесная, 40", "tap Взят по ошибке");
        // Three orders are worked in turn: Вокзальная пл through every action up to Закрыть заказ,
        // ул. Садовая, 12 from the hot list to Отказ клиента, and ул. Лесная, 40 from the
        // preliminary list to Взят по ошибке.
        String screen = Phone.run(actions);

        String form = DispatchSetup.step(screen, "tap Вокзальная пл");
        assertTrue(form, form.contains("form: Заказ") && form.contains("Сектор: Вокзал - АЭРОПОРТ") && form.contains("Телефоны: 0671234567")
                && form.contains("Стоимость: 210") && form.contains("Длина маршрута: 15.5 км"));
        assertTrue(form, form.contains("[На месте]") && form.contains("[Закрыть заказ]") && form.contains("[0671234567]") && form.contains("[Карта]"));
        // Each pair is an action and the server line it must cause. Автоматический простой sends
        // the same op 116 as Простой with an extra 1, and Взять on the preliminary order sends op
        // 51 with -1.
        String[][] sent = {{"tap На месте", "op 58"}, {"tap С пассажиром", "op 104"}, {"tap Пассажир высажен", "op 103"},
                {"tap Продлить маршрут", "op 106"}, {"tap Соединить с клиентом", "op 61"}, {"tap Простой", "op 116"},
                {"tap Автоматический простой", "op 116 1"}, {"tap Добавить точку маршрута", "op 118"}, {"tap Закрыть заказ", "op 105"},
                {"tap Отказ клиента", "op 119"}, {"tap Взять", "op 51 -1"}, {"tap Взят по ошибке", "op 59"}};
        for (String[] action : sent) {
            String step = DispatchSetup.step(screen, action[0]);
            // The output is split into lines that are compared whole, so the op 116 line cannot be
            // matched by op 116 1, or the other way round.
            assertTrue(step, Arrays.asList(step.split("\n")).contains("  server got: " + action[1]));
        }

        // Fetched before stepping; the same object is later checked for its page and closed state.
        OrderData closed = OrderDataList.getInstance().getItem(5002);
        String close = DispatchSetup.step(screen, "tap Закрыть заказ");
        // After Закрыть заказ the running list is shown again, without the closed order's address.
        assertTrue(close, close.contains("form: Выполняемые") && !close.contains("Вокзальная пл"));
        String own = DispatchSetup.step(screen, "tap Свои");
        assertTrue(own, own.contains("Вокзальная пл"));
        // closed own orders stay, off the running page; only Close closes as done
        assertTrue(closed.isClosedDone());
        // All three orders end with page index -1, off the running page. Only 5002, closed through
        // Закрыть заказ, is marked closed done; 5001 is not.
        assertEquals(-1, closed.getPageIndex());
        assertEquals(-1, OrderDataList.getInstance().getItem(5001).getPageIndex());
        assertFalse(OrderDataList.getInstance().getItem(5001).isClosedDone());
        assertEquals(-1, OrderDataList.getInstance().getItem(5003).getPageIndex());
    }
}
