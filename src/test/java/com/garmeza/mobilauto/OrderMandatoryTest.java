/*
 * Logs in, pushes the mandatory order from a file, leaves it with back, reopens it through its
 * notification and taps На месте, all in one session read slice by slice. The mandatory form, its
 * notification text, the return to the status form and the reopened form are checked in turn.
 * Last, order 5020 in OrderDataList must no longer be mandatory.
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
 * A mandatory order (op 57) pops up as the mandatory order form and posts its notification;
 * tapping the notification brings the order forward again; once the order runs (the server
 * starts it on Arrived) it is no longer mandatory and the status form is back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderMandatoryTest {
    @Test
    public void mandatoryOrderPopsUpAndItsNotificationOpensIt() throws Exception {
        // the first back cancels the dialog asking for Google Play services, the top one as on a phone
        List<String> actions = OrderJobs.logIn("wait 500", "back", "push stubs/data/push-mandatory.xml", "back",
                "notification Обязательный", "tap На месте");
        String screen = Phone.run(actions);

        String pushed = DispatchSetup.step(screen, "push stubs/data/push-mandatory.xml");
        assertTrue(pushed, pushed.contains("form: Обязательный заказ") && pushed.contains("ул. Лесная, 3") && pushed.contains("[На месте]"));
        assertTrue(pushed, pushed.contains("notification: Обязательный заказ | Обязательный: ул. Лесная, 3 - вокзал"));
        String back = DispatchSetup.step(screen, "back");
        assertTrue(back, back.contains("form: Статус"));
        String tapped = DispatchSetup.step(screen, "notification Обязательный");
        assertTrue(tapped, tapped.contains("form: Обязательный заказ") && tapped.contains("ул. Лесная, 3"));
        // After На месте the order runs, so the mandatory form gives way to the status form.
        String arrived = DispatchSetup.step(screen, "tap На месте");
        assertTrue(arrived, arrived.contains("form: Статус"));
        // The flag is read directly off the order kept under the pushed id 5020.
        assertFalse(OrderDataList.getInstance().getItem(5020).isMandatory);
    }
}
