/*
 * Starts a DispatchServer, and a TaxiHostsServer built from what its start returns, then runs
 * three phone sessions against them. The first session logs in and receives a pushed order on the
 * hot list, the second sets a cost filter and the third a cost sort. After both servers stop, the
 * lists are cleared and restored from the stored preferences. This shows that the filter and the
 * sort outlive the sessions.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A filter (cost more than 100) hides the cheaper orders from the hot list; a sort (cost, most
 * first) orders it, each set from the options menu; both are stored, so the next start has them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderFilterSortTest {
    @Test
    public void filterHidesAndSortOrdersTheHotListAndBothAreKept() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        TaxiHostsServer hosts = DispatchSetup.hosts(server.start(0));
        try {
            // the server pushes an order once the hot list asks for its orders
            final String order = new String(Files.readAllBytes(new File("stubs/data/push-order.xml").toPath()), StandardCharsets.UTF_8);
            Thread pusher = new Thread(() -> {
                try {
                    // Polls every 20 ms until the server has seen the <f>52</f> request, then
                    // waits 200 ms more, so the pushed order arrives after the hot list has asked
                    // for its orders.
                    while (!server.getReceived().toString().contains("<f>52</f>"))
                        Thread.sleep(20);
                    Thread.sleep(200);
                    server.push(order);
                } catch (InterruptedException ex) {
                }
            });
            pusher.start();
            List<String> logIn = OrderJobs.logIn("tap Заказы", "wait 1000");
            // The test has started its own servers, so the leading server action from OrderJobs is
            // dropped.
            logIn.remove("server");
            // The extra wait after the session gives the pushed order time to appear on the hot
            // list.
            String hot = DispatchSetup.step(Phone.run(logIn), "wait 1000");
            // Stops the pusher if the request never came; the empty catch lets the thread end when
            // interrupted.
            pusher.interrupt();
            assertTrue(hot, hot.contains("ул. Садовая, 12 - вокзал / 85") && hot.contains("Терминал D"));

            // the first back cancels the dialog asking for Google Play services, the top one as on a phone
            String filter = Phone.run(Arrays.asList("back", "back", "soft 1", "tap Фильтр заказов", "tap >", "tap Стоимость", "type 100", "soft 1", "tap Заказы"));
            String filtered = DispatchSetup.step(filter, "tap Заказы");
            assertTrue(filtered, filtered.contains("form: Горячие") && filtered.contains("Терминал D") && filtered.contains("Вокзальная пл")
                    && !filtered.contains("ул. Садовая, 12 - вокзал"));

            String sort = Phone.run(Arrays.asList("back", "back", "tap Сортировка заказов", "tap Время поступления", "tap Стоимость", "tap Стоимость", "soft -1", "tap Заказы"));
            String sorted = DispatchSetup.step(sort, "tap Заказы");
            // Compares positions in the text: the order costing 340 must be listed before the one
            // costing 210.
            assertTrue(sorted, sorted.contains("form: Горячие") && (sorted.indexOf("340") < sorted.indexOf("210")));
        } finally {
            hosts.stop();
            server.stop();
        }

        // the next start reads them back
        FilterList.getInstance().clear();
        SortList.getInstance().clear();
        PreferencesAndroid stored = PreferencesAndroid.createInstance();
        assertTrue(stored.restore());
        assertEquals(1, FilterList.getInstance().getCount());
        // getFilterText renders the restored cost filter the way the filter list shows it.
        assertEquals("Стоимость: > 100", OrderFilterListForm.getFilterText(FilterList.getInstance().getItem(0)));
        assertEquals(1, SortList.getInstance().getCount());
        assertEquals("oo", SortList.getInstance().getItem(0).getFieldName());
        assertEquals(ISort.Direction.DESCENDING, SortList.getInstance().getItem(0).getDirection(false));
    }
}
