package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.codename1.ui.Display;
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
 * first) orders it; both are stored, so the next start has them. The options menu that opens
 * the filter and sort forms is not there yet: the forms are opened as it would.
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
                    while (!server.getReceived().toString().contains("<f>52</f>"))
                        Thread.sleep(20);
                    Thread.sleep(200);
                    server.push(order);
                } catch (InterruptedException ex) {
                }
            });
            pusher.start();
            List<String> logIn = OrderJobs.logIn("tap Заказы", "wait 1000");
            logIn.remove("server");
            String hot = DispatchSetup.step(Phone.run(logIn), "wait 1000");
            pusher.interrupt();
            assertTrue(hot, hot.contains("ул. Садовая, 12 - вокзал / 85") && hot.contains("Терминал D"));

            onEdt(() -> OrderFilterListForm.getInstance().show());
            String filter = Phone.run(Arrays.asList("tap >", "tap Стоимость", "type 100", "soft 1"));
            String filtered = DispatchSetup.step(filter, "soft 1");
            assertTrue(filtered, filtered.contains("form: Горячие") && filtered.contains("Терминал D") && filtered.contains("Вокзальная пл")
                    && !filtered.contains("ул. Садовая, 12 - вокзал"));

            onEdt(() -> OrderSortListForm.getInstance().show(SortList.getInstance(), OrderListForm.getInstanceHot()));
            String sort = Phone.run(Arrays.asList("tap Время поступления", "tap Стоимость", "tap Стоимость", "soft -1"));
            String sorted = DispatchSetup.step(sort, "soft -1");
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
        assertEquals("Стоимость: > 100", OrderFilterListForm.getFilterText(FilterList.getInstance().getItem(0)));
        assertEquals(1, SortList.getInstance().getCount());
        assertEquals("oo", SortList.getInstance().getItem(0).getFieldName());
        assertEquals(ISort.Direction.DESCENDING, SortList.getInstance().getItem(0).getDirection(false));
    }

    /**
     * Runs task on the Codename One EDT, idling the main looper meanwhile.
     */
    private static void onEdt(final Runnable task) throws Exception {
        final boolean[] done = {false};
        Display.getInstance().callSerially(() -> {
            try {
                task.run();
            } finally {
                synchronized (done) {
                    done[0] = true;
                }
            }
        });
        for (int i = 0; i < 2000; i++) {
            synchronized (done) {
                if (done[0])
                    return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("the EDT did not answer");
    }
}
