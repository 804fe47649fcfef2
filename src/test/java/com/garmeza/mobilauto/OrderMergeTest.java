/*
 * Feeds hand-made server messages straight to OrderDataList.handleMessage and checks the merged
 * list, with no server. The order helper builds one item, and merge wraps items in a message
 * carrying a given op. handleMessage and the form checks run through onEdt on the Codename One
 * EDT, while the test thread idles the Android main looper so that work posted there still runs.
 * An empty Phone.run starts the app first.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.codename1.ui.Display;
import com.garmeza.mobilauto.phone.Phone;

import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * OrderDataList.parse merges the server's orders: the page and status make an order own, a
 * closed order is dropped unless it is own (then it stays as a closed own order), and op 57 makes
 * an order mandatory (own, page -1, its form shown as mandatory) until it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMergeTest {

    private static String order(int id, int page, int status) {
        // The id goes in oe, the page in og and the status in ot, matching the parameters; om
        // carries a text built from the id.
        return "<i><oe>" + id + "</oe><og>" + page + "</og><ot>" + status + "</ot><om>Order " + id + "</om></i>";
    }

    private static boolean merge(int op, String items) throws Exception {
        final Message message = new Message("<data><f>" + op + "</f><t>01.02.2024 10:00:00</t><e>" + items + "</e></data>");
        return onEdt(() -> OrderDataList.getInstance().handleMessage(message));
    }

    @Test
    public void pageStatusClosedAndMandatoryRules() throws Exception {
        // Granted before the app starts, so the mandatory order below can post its notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An empty run starts the app, so OrderDataList, MessageDataList and the forms exist
        // before any merge.
        Phone.run(Collections.<String>emptyList());
        OrderDataList list = OrderDataList.getInstance();

        // page: on page 2 or with status 1 an order is own; a hot order is not
        assertTrue(merge(56, order(1, 0, 0) + order(2, 2, 0) + order(3, 0, 1)));
        assertFalse(list.getItem(1).isOwn());
        assertTrue(list.getItem(2).isOwn());
        assertTrue(list.getItem(3).isOwn());

        // closed: an unknown one is not added, a free one is dropped, an own one stays closed
        list.getItem(2).addButtonPressed(OrderForm.ARRIVED);
        // op 105 with status 2 for all three. Order 9 was never known and order 1 was a hot order;
        // order 2, which is own and also carries ox 1, stays with page -1 and is closed done.
        merge(105, order(9, 0, 2) + order(1, 0, 2) + "<i><oe>2</oe><og>2</og><ot>2</ot><ox>1</ox></i>");
        assertNull(list.getItem(9));
        assertNull(list.getItem(1));
        OrderData closed = list.getItem(2);
        assertTrue(closed.isOwn());
        assertEquals(-1, closed.getPageIndex());
        assertTrue(closed.isClosedDone());
        assertFalse(closed.isButtonPressed(OrderForm.ARRIVED));

        // mandatory: own on page -1, its form shown as mandatory, a message kept
        int messages = MessageDataList.getInstance().getCount();
        merge(57, order(4, 0, 0));
        OrderData mandatory = list.getItem(4);
        assertTrue(mandatory.isMandatory);
        assertTrue(mandatory.isOwn());
        assertEquals(-1, mandatory.getPageIndex());
        // The form state is read on the EDT, like the merge itself.
        assertTrue(onEdt(() -> OrderForm.getInstance().isShown() && OrderForm.getInstance().isMandatory() && (OrderForm.getInstance().getId() == 4)));
        assertEquals(messages + 1, MessageDataList.getInstance().getCount());
        // an info on page 0 keeps it mandatory on page -1; once it runs it is no longer mandatory
        merge(56, order(4, 0, 0));
        assertTrue(mandatory.isMandatory);
        assertEquals(-1, mandatory.getPageIndex());
        // Page 2 with status 1 makes the order run: the flag drops, it takes page 2, and the
        // status form is shown again.
        merge(56, order(4, 2, 1));
        assertFalse(mandatory.isMandatory);
        assertEquals(2, mandatory.getPageIndex());
        assertTrue(onEdt(() -> StatusForm.getInstance().isShown()));
    }

    /**
     * Runs task on the Codename One EDT, idling the main looper meanwhile.
     */
    private static <T> T onEdt(final Callable<T> task) throws Exception {
        // Slot 0 holds the task's result and slot 1 anything it threw. done is a one-element array
        // so the lambda can set it, and it is read and written under its own lock.
        final Object[] answer = new Object[2];
        final boolean[] done = {false};
        Display.getInstance().callSerially(() -> {
            try {
                answer[0] = task.call();
            } catch (Throwable ex) {
                answer[1] = ex;
            }
            synchronized (done) {
                done[0] = true;
            }
        });
        // Waits up to 20 seconds, idling the main looper every 10 ms so work posted there while
        // the task runs still proceeds; running past the limit fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            synchronized (done) {
                if (done[0])
                    break;
            }
            assertTrue("the EDT did not answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Anything the task threw is rethrown on the test thread as an AssertionError, so it fails
        // the test instead of staying on the EDT.
        if (answer[1] != null)
            throw new AssertionError(answer[1]);
        // The cast is unchecked and relies on the task's declared type; a null result comes back
        // as null.
        @SuppressWarnings("unchecked")
        T result = (T) answer[0];
        return result;
    }
}
