/*
 * Starts a dispatch server from the stub data and a taxi-hosts server pointing to it. It logs in
 * as 101, runs the taximeter over two GPS fixes, then stops and closes the order. The screen after
 * Stop gives the totals, and the messages the server received give the registration and closing
 * requests. The finally block stops both servers whether or not an assert fails.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * An on-street order (no order id): its taximeter over a short trip charges the tariff's minimal
 * amount (40 for 0.5 km at 12 a km); Stop registers it with op 115 and its totals, as the tariff's
 * on-street parameters ask; Close then sends op 105 without them. It is opened from the options
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaximeterOnStreetTest {
    @Test
    public void shortTripChargesTheMinimalAndRegisters() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // The two fixes differ by 0.0045° of latitude, about 0.5 km, which at 12 a km comes to
            // 6, below the minimal of 40.
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "wait 1000", "soft 1", "tap Таксометр", "tap Старт",
                    "gps 50.4500 30.5200 12 0", "gps 50.4545 30.5200 12 0", "wait 500", "tap Стоп", "tap Закрыть заказ"));

            String stopped = DispatchSetup.step(screen, "tap Стоп");
            assertTrue(stopped, stopped.contains("Стоимость: 40 ₴") && stopped.contains("Длина маршрута: 0.50 км"));
            String register = null;
            String close = null;
            // If a kind of message occurs more than once, the last one is kept.
            for (String message : server.getReceived()) {
                if (message.contains("<f>115</f>"))
                    register = message;
                if (message.contains("<f>105</f>"))
                    close = message;
            }
            assertTrue(register, register.contains("<oe>0</oe>") && register.contains("<oo>40.0</oo>") && register.contains("<ol>0.5</ol>")
                    && register.contains("<oj>260</oj>"));
            // Closing repeats the on-street id 0 but leaves out the cost element.
            assertTrue(screen, (close != null) && close.contains("<oe>0</oe>") && !close.contains("<oo>"));
            assertTrue(screen, DispatchSetup.step(screen, "tap Закрыть заказ").contains("form: Действия"));
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
