/*
 * Writes preferences holding an active radius filter of 3 into the shared preferences before the
 * app starts, then logs in, opens the hot list and feeds two fixes. The order shows after the
 * first fix and is gone after the second, so the filter is measured from the current fix.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import android.content.Context;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The driver's radius filter (3 km, kept from an earlier run) centres on the fix: the hot list
 * shows the order whose first point is 2.5 km from the fix and hides it once the fix is over 6 km
 * from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingRadiusFilterTest {
    /**
     * Order 5002 of the stand-in, whose first point is at the station (50.4437, 30.4903).
     */
    private static final String ORDER = "Вокзальная пл., 1 - аэропорт";

    @Test
    public void radiusFilterHidesFarOrders() throws Exception {
        Preferences stored = PreferencesAndroid.createInstance();
        Preferences.setInstance(stored);
        FilterList.getInstance().setEnabled(true);
        FilterOrderDistance radius = new FilterOrderDistance();
        radius.setFieldName("radius");
        radius.setValue(new Double(3));
        radius.setActive(true);
        radius.setFilled(true);
        FilterList.getInstance().addItem(radius);
        // commit stores at once under the key the app keeps its data in, so the filter is there
        // before Phone.run starts the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("data", stored.serialize()).commit();

        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            String screen = Phone.run(DispatchSetup.logIn("101", "1111", "wait 1000", "tap Заказы", "wait 500",
                    "gps 50.4501 30.5234", "wait 4500", "gps 50.4000 30.4300", "wait 500"));
            // From 50.4501, 30.5234 to the station: 0.0064° of latitude is about 0.7 km and
            // 0.0331° of longitude at this latitude about 2.35 km, about 2.5 km in all, inside 3.
            String near = DispatchSetup.step(screen, "gps 50.4501 30.5234");
            assertTrue(near, near.contains("form: Горячие") && near.contains(ORDER));
            // From 50.4000, 30.4300: about 4.9 km north to south and 4.3 km east to west, about
            // 6.5 km in all, outside 3.
            String far = DispatchSetup.step(screen, "gps 50.4000 30.4300");
            assertTrue(far, far.contains("form: Горячие") && !far.contains(ORDER));
        } finally {
            hosts.stop();
            server.stop();
        }
    }
}
