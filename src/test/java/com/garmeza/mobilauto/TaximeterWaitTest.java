/*
 * Takes an order, lets the server's push start its taximeter, holds the car at speed 0 for five
 * seconds and then drives it 0.036 degrees north in four steps. The last screen's wait time, wait
 * cost, distance and fare are checked against the tariff, and the order list is checked to have
 * left its batch of updates.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The server starts the taximeter of a taken order (op 60, push-taximeter.xml); the car stands
 * past the tariff's 3 free seconds below the wait speed, then drives 4 km: the wait costs 60 a
 * minute past the free seconds, on top of the 12 a km.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaximeterWaitTest {
    @Test
    public void waitPastTheFreeIntervalAddsItsCost() throws Exception {
        String screen = Phone.run(OrderJobs.logIn("tap Заказы", "tap ул. Киевская", "tap Взять 5 минут", "push stubs/data/push-taximeter.xml",
                "gps 50.4500 30.5200 0 0", "wait 5000", "gps 50.4590 30.5200 12 0", "gps 50.4680 30.5200 12 0", "gps 50.4770 30.5200 12 0",
                "gps 50.4860 30.5200 12 0", "wait 500"));

        String started = DispatchSetup.step(screen, "push stubs/data/push-taximeter.xml");
        assertTrue(started, started.contains("form: Таксометр") && started.contains("soft: 1 Стоп"));
        // The meter was started by the push, so the transcript records no op 60 from the app.
        assertFalse(screen, screen.contains("server got: op 60"));
        String run = DispatchSetup.step(screen, "wait 500");
        Matcher wait = Pattern.compile("Ожидание и простой: 0:00:(\\d\\d), (\\d+) ₴").matcher(run);
        assertTrue(run, wait.find() && run.contains("Длина маршрута: 4.00 км"));
        int waitCost = Integer.parseInt(wait.group(2));
        // At 60 a minute a second costs 1, so 0:00:05 of wait with 3 free seconds gives 2.
        assertEquals(run, Integer.parseInt(wait.group(1)) - 3, waitCost);
        // each part is cut to whole money on its own, the fare once
        Matcher cost = Pattern.compile("Стоимость: (\\d+) ₴").matcher(run);
        assertTrue(run, cost.find());
        // 4.00 km at 12 is 48; the delta of 1 allows for the parts and the fare being cut to whole
        // money apart.
        assertEquals(run, 48 + waitCost, Integer.parseInt(cost.group(1)), 1);

        // The op 60 push, and an answer to an op 60 of the app, end their batch of list changes.
        assertFalse(OrderDataList.getInstance().updating);
        // handleMessage returns false for an op 1060 answer with result 0, and updating stays off.
        assertFalse(OrderDataList.getInstance().handleMessage(new Message("<data><f>1060</f><r>0</r><e/></data>")));
        assertFalse(OrderDataList.getInstance().updating);
    }
}
