/*
 * Runs one scripted phone session that logs in, opens the order list, receives a pushed order,
 * takes it with the ten-minute preset and opens the running list. Each check then reads the part
 * of the printed output that DispatchSetup.step picks for one action. The last check reads
 * OrderDataList directly, so it proves the taken order is stored as the driver's own, not only
 * drawn on screen.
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
 * The hot list shows the server's orders and a pushed one; taking it with a preset sends op 51
 * with the minutes, and once the server answers, the order is on the running list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTakeTest {
    @Test
    public void takenOrderMovesToTheRunningList() throws Exception {
        List<String> actions = OrderJobs.logIn("tap Заказы", "push stubs/data/push-order.xml",
                "tap Терминал D", "tap Взять 10 минут", "tap Выполняемые");
        String screen = Phone.run(actions);

        String hot = DispatchSetup.step(screen, "push stubs/data/push-order.xml");
        assertTrue(hot, hot.contains("form: Горячие") && hot.contains("ул. Садовая, 12 - вокзал") && hot.contains("Терминал D"));
        String take = DispatchSetup.step(screen, "tap Взять 10 минут");
        assertTrue(take, take.contains("server got: op 51 10"));
        // Right after the take, the order must be gone from the hot list.
        assertFalse(take, take.contains("Терминал D"));
        String running = DispatchSetup.step(screen, "tap Выполняемые");
        assertTrue(running, running.contains("form: Выполняемые") && running.contains("Терминал D"));
        assertTrue(OrderDataList.getInstance().getItem(5010).isOwn());
    }
}
