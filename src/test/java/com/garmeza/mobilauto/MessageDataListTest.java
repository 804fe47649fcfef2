/*
 * Tests MessageDataList on its own: how an id is picked from the message date or a given key, how
 * the total and unread counts and the counter label follow adds, removes and clear, and how the
 * messages travel through Preferences serialize and parse. The tests that use the singleton reset
 * MessageDataList.instance so that getInstance builds the list again from the current preferences.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message store: ids built from the date, the unread and total counters, and the messages
 * kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDataListTest {
    /**
     * Builds a detached MessageData with the given text, date in milliseconds, read flag and order
     * id.
     */
    private static MessageData message(String text, long dateTime, boolean read, int orderId) {
        MessageData item = new MessageData();
        item.setText(text);
        item.setDateTime(dateTime);
        item.setRead(read);
        item.setOrderId(orderId);
        return item;
    }

    @Test
    public void idsComeFromTheDateAndStayUnique() {
        // The list works with the current Preferences, so one is installed before the first add.
        Preferences.setInstance(PreferencesAndroid.createInstance());
        MessageDataList list = new MessageDataList();
        // Without a key, the id is the date in milliseconds as text: 5000.
        assertEquals("5000", list.addItem(message("a", 5000, false, -1)).getId());
        // The same date is already taken, so a suffix is added: 5000.1.
        assertEquals("5000.1", list.addItem(message("b", 5000, false, -1)).getId());
        // A free given key is used as the id.
        assertEquals("x", list.addItem("x", message("c", 7000, false, -1)).getId());
        // A taken id is not reused: the id is built from the date.
        assertEquals("7000", list.addItem("x", message("d", 7000, false, -1)).getId());
        assertEquals("b", list.getItem("5000.1").getText());
        // Four adds give four messages; no duplicate id replaced an earlier one.
        assertEquals(4, list.getCount());
    }

    @Test
    public void countersFollowAddRemoveAndClear() {
        // The app runs, so cancelling an unread message's notification reaches the platform.
        Phone.run(Collections.<String>emptyList());
        // A new list, not the singleton, so both counters start at zero.
        MessageDataList list = new MessageDataList();
        MessageData unread = list.addItem(message("a", 1000, false, -1));
        list.addItem(message("b", 2000, false, -1));
        MessageData read = list.addItem(message("c", 3000, true, -1));
        assertEquals(3, list.getCount());
        // Two of the three messages are unread.
        assertEquals(2, list.getNotReadItemCount());

        LabelValue label = new LabelValue();
        list.fillLabelValue(label);
        // With unread messages the label reads (unread/total), here (2/3), in the unread colour.
        assertEquals("(2/3)", label.getText());
        assertEquals(MessageListForm.COLOR_UNREAD, label.getUnselectedStyle().getFgColor());

        // Removing the read message leaves the unread count at 2.
        list.removeItem(read.getId());
        assertEquals(2, list.getNotReadItemCount());
        list.removeItem(unread.getId());
        assertEquals(1, list.getCount());
        // One message is left, and it is unread.
        assertEquals(1, list.getNotReadItemCount());
        list.clear();
        assertTrue(list.isEmpty());
        // Nothing unread reads as -1, and the label shows the total alone.
        assertEquals(-1, list.getNotReadItemCount());
        list.fillLabelValue(label);
        // The total alone: (0).
        assertEquals("(0)", label.getText());
    }

    @Test
    public void messagesSurviveThePreferencesRoundTrip() {
        Preferences saved = PreferencesAndroid.createInstance();
        Preferences.setInstance(saved);
        // Clearing the singleton makes getInstance build a list bound to the saved preferences.
        MessageDataList.instance = null;
        MessageDataList.getInstance().addItem(message("Hello", 1765794030000L, false, 7));
        MessageDataList.getInstance().addItem(message("Bye", 1765794090000L, true, -1));
        // Both messages are in this text, with their read flags and order id.
        String data = saved.serialize();

        // Cleared again so that the next getInstance reads what parse put into the preferences
        // named read.
        MessageDataList.instance = null;
        Preferences read = PreferencesAndroid.createInstance();
        Preferences.setInstance(read);
        assertTrue(read.parse(data));
        MessageDataList list = MessageDataList.getInstance();
        assertEquals(2, list.getCount());
        // Only Hello is unread.
        assertEquals(1, list.getNotReadItemCount());
        // Each id is the message date in milliseconds as text.
        MessageData hello = list.getItem("1765794030000");
        assertEquals("Hello", hello.getText());
        assertFalse(hello.isRead());
        assertEquals(7, hello.getOrderId());
        // The date string comes from the stored milliseconds through the same
        // Utilities.dateTimeToString.
        assertEquals(Utilities.dateTimeToString(1765794030000L), hello.getDateTimeString());
        assertTrue(list.getItem("1765794090000").isRead());
    }
}
