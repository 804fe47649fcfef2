/*
 * Opens Settings, then puts one own order (id 7), one other order (id 8) and one message straight
 * into the app's lists. It runs the clean-memory dialog twice, once answering No and once Yes, and
 * checks which items remain after each.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Clean memory: NO keeps the orders and messages; YES removes the own orders and all messages
 * and keeps the others' orders.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryCleanTest {
    @Test
    public void yesRemovesOwnOrdersAndMessagesNoKeepsThem() {
        // This first run leaves the app on the settings form, where the later runs continue.
        Phone.run(Arrays.asList("dialog Нет", "tap Настройки"));
        OrderData own = new OrderData();
        own.setId(7);
        own.setOwn(true);
        own.setPageIndex(3);
        OrderDataList.getInstance().addItem(own);
        OrderData hot = new OrderData();
        hot.setId(8);
        // This order is never marked own, so the Yes answer must keep it.
        hot.setPageIndex(0);
        OrderDataList.getInstance().addItem(hot);
        MessageData message = new MessageData();
        message.setText("Проверка связи");
        message.setDateTime(System.currentTimeMillis());
        MessageDataList.getInstance().addItem(message);

        // The activity comes back on the settings form.
        Phone.run(Arrays.asList("tap Очистка памяти", "dialog Нет"));
        // After No, the own order and the message are both still there.
        assertNotNull(OrderDataList.getInstance().getItem(7));
        assertTrue(MessageDataList.getInstance().elements().hasMoreElements());

        Phone.run(Arrays.asList("tap Очистка памяти", "dialog Да"));
        assertNull(OrderDataList.getInstance().getItem(7));
        // Only own orders are removed, so order 8 stays while order 7 is gone.
        assertNotNull(OrderDataList.getInstance().getItem(8));
        assertFalse(MessageDataList.getInstance().elements().hasMoreElements());
    }
}
