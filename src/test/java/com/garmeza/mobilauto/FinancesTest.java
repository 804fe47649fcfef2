/*
 * Checks the Финансы screen after the order-jobs login. The phone output of the tap and the
 * following wait is joined, because the request and the answer may fall into either step. The form
 * is then compared line by line.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Finances ask the server (op 120) and show the driver's balance and transactions, newest first,
 * cut to the server's limit (2 of 3).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinancesTest {
    @Test
    public void financesShowTheServersTransactionsUpToItsLimit() throws Exception {
        String screen = Phone.run(OrderJobs.logIn("until Статус", "wait 1000", "soft 1", "tap Финансы", "wait 1000"));

        // "tap Финансы" and "wait 1000" are each searched from their last occurrence, and the
        // login script also contains an earlier "wait 1000".
        String finances = DispatchSetup.step(screen, "tap Финансы") + DispatchSetup.step(screen, "wait 1000");
        assertTrue(finances, finances.contains("server got: op 120"));
        // Three transactions exist and the limit is 2, so only the two newest show, newest first;
        // the "  soft" at the end proves that nothing follows them.
        assertTrue(finances, finances.contains("form: Операции по счёту\n    Баланс: 1250.50 ₴ (15.12.2026 08:00:00)\n"
                + "    [15.12.2026 08:00:00  500.00 ₴ / Пополнение счёта]\n    [14.12.2026 21:10:00  -12.50 ₴ / Комиссия за заказ 4990]\n  soft"));
    }
}
