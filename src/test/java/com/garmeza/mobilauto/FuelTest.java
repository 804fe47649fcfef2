/*
 * Logs in through the order script, opens the options with soft key 1 and taps Топливо. It then
 * checks that this step started a VIEW intent on the fuel URL carrying the dark theme and the ru
 * language.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fuel opens the server's fuel URL with the theme (dark) and language (ru) parameters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuelTest {
    @Test
    public void fuelOpensTheServersUrlWithThemeAndLanguage() throws Exception {
        String screen = Phone.run(OrderJobs.logIn("until Статус", "wait 1000", "soft 1", "tap Топливо"));

        // Only the output DispatchSetup.step returns for the Топливо tap is searched, so a URL
        // logged by any other step cannot pass the check.
        assertTrue(screen, DispatchSetup.step(screen, "tap Топливо").contains("started: android.intent.action.VIEW https://fuel.example/card?theme=dark&lang=ru"));
    }
}
