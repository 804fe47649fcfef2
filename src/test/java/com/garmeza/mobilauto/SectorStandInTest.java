/*
 * Logs in as a driver, pushes tracking data, sends one GPS fix and works the sector actions from
 * the options menu. It then checks the sector list and the ops the dispatch server receives. Each
 * action's effect is read from its own step of the printed output.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * With the sectors' areas from the server and a fix in Вокзал: standing in sends op 23 with that
 * sector and the sector list shows the driver first in its queue (and gone from Центр); moving
 * down sends op 27; taking off sends op 24 and the driver leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectorStandInTest {
    @Test
    public void standInMoveDownAndTakeOffReachTheServerAndTheList() throws Exception {
        // the first back cancels the dialog asking for Google Play services, the top one as on a phone
        String screen = Phone.run(OrderJobs.logIn("until Статус", "back", "push stubs/data/push-tracking.xml", "gps 50.435 30.48", "wait 1500",
                "soft 1", "tap Встать в сектор", "wait 1001", "back", "tap Опуститься в очереди", "back", "tap Выйти из сектора", "wait 1000"));

        String in = DispatchSetup.step(screen, "wait 1001");
        // The later wait is 1000 ms, so the label wait 1001 picks this moment, just after standing
        // in, and not the one after taking off.
        assertTrue(in, in.contains("form: Секторы\n    [ЦЕНТР(0)]\n    [ВОКЗАЛ(1/1):101]\n    [АЭРОПОРТ(1):102]"));
        assertTrue(DispatchSetup.step(screen, "tap Встать в сектор").contains("server got: op 23"));
        assertTrue(DispatchSetup.step(screen, "tap Опуститься в очереди").contains("server got: op 27"));
        assertTrue(DispatchSetup.step(screen, "tap Выйти из сектора").contains("server got: op 24"));
        String off = DispatchSetup.step(screen, "wait 1000");
        // After taking off, ВОКЗАЛ shows an empty queue.
        assertTrue(off, off.contains("[ВОКЗАЛ(0)]"));
    }
}
