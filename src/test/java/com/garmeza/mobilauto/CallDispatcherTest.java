/*
 * Checks the two Связь actions against the order-jobs login setup, reading only the phone's
 * printed output. One action has to show that the server received op 101; the other has to start a
 * DIAL intent.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Communication: asking the dispatcher to call back reaches the server (op 101); the
 * dispatcher's phone number from the server settings dials it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallDispatcherTest {
    @Test
    public void callBackReachesTheServerAndThePhoneNumberDials() throws Exception {
        // Связь is opened once for each action, because every choice leaves the menu.
        String screen = Phone.run(OrderJobs.logIn("until Статус", "wait 1000", "soft 1", "tap Связь", "tap Попросить диспетчера перезвонить",
                "tap Связь", "tap Позвонить диспетчеру"));

        String callBack = DispatchSetup.step(screen, "tap Попросить диспетчера перезвонить");
        assertTrue(callBack, callBack.contains("form: Действия") && callBack.contains("server got: op 101"));
        String call = DispatchSetup.step(screen, "tap Позвонить диспетчеру");
        // The tel: URI carries the dispatcher's number from the server settings.
        assertTrue(call, call.contains("started: android.intent.action.DIAL tel:0441234567"));
    }
}
