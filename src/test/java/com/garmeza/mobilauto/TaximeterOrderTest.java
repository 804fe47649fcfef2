/*
 * Plays a scripted phone session against a DispatchServer on a free local port: log in, take an
 * order, open its taximeter, start it, feed six fixes moving north along one meridian, then stop
 * and close. The transcript at the Stop step is then compared with the messages the server
 * recorded, so the totals on screen must be the ones the closing message carries.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A taken order's taximeter, opened from the order form and started by the driver (op 60), runs
 * over the fixes: the screen shows 4.51 km and the fare by the server's tariff (12 a km, at least
 * 40); Stop and Close send the totals shown, Close with op 105.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaximeterOrderTest {
    @Test
    public void closeSendsTheTotalsShown() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // The latitude rises by 0.009 five times and then by 0.0045, 0.0405 degrees in all,
            // which the screen shows as 4.51 km; at 12 a km that is 54.12, cut to 54 and above the
            // minimum of 40.
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "until Статус", "tap Заказы", "tap ул. Киевская", "tap Взять 5 минут",
                    "tap Выполняемые", "tap ул. Киевская", "tap Таксометр", "tap Старт", "gps 50.4500 30.5200 12 0",
                    "gps 50.4590 30.5200 12 0", "gps 50.4680 30.5200 12 0", "gps 50.4770 30.5200 12 0", "gps 50.4860 30.5200 12 0",
                    "gps 50.4905 30.5200 12 0", "wait 500", "tap Стоп", "tap Закрыть заказ"));

            String stopped = DispatchSetup.step(screen, "tap Стоп");
            assertTrue(stopped, stopped.contains("Стоимость: 54 ₴") && stopped.contains("Длина маршрута: 4.51 км"));
            String ops = "";
            String close = null;
            for (String message : server.getReceived()) {
                // Collects each message's op code with a leading space; the bare "#" messages
                // carry none and add nothing, and (?s) lets the match span line breaks.
                ops += message.equals("#") ? "" : message.replaceAll("(?s).*<f>(\\d+)</f>.*", " $1");
                if (message.contains("<f>105</f>"))
                    close = message;
            }
            // Only the last three ops are fixed, whatever the login and order steps sent before
            // them.
            assertTrue(ops, ops.endsWith(" 60 62 105"));
            assertTrue(close, close.contains("<oe>5004</oe>") && close.contains("<oo>54.0</oo>") && close.contains("<ol>4.51</ol>"));
            assertTrue(close, close.contains("<ort>" + seconds(stopped, "Время в пути") + "</ort>")
                    && close.contains("<oit>" + seconds(stopped, "Ожидание и простой") + "</oit>"));
        } finally {
            hosts.stop();
            server.stop();
        }
    }

    /**
     * The seconds of the time H:MM:SS the screen shows after the label.
     */
    private static long seconds(String screen, String label) {
        // A time of 1:02:05 gives 3600 + 2 × 60 + 5 = 3725 seconds; a missing label fails the test
        // with the screen as its message.
        Matcher time = Pattern.compile(label + ": (\\d+):(\\d\\d):(\\d\\d)").matcher(screen);
        assertTrue(screen, time.find());
        return Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60 + Long.parseLong(time.group(3));
    }
}
