/*
 * Logs in as driver 101, pushes a chat message from the stub server and follows it: the pop-up
 * with its sound, the status form after the pop-up times out, the notification, the opened message
 * and the read counter. Then it rebuilds the message list from the stored preferences to check
 * that the message was kept as read.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The dispatcher sends a message: it pops up with its sound and a notification, the status
 * counter shows it unread once the pop-up times out, the notification opens it, reading it clears
 * the unread count, and the message is kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageIncomingTest {
    /**
     * The single expected text that the pop-up, the notification and the kept message are all
     * checked against.
     */
    private static final String TEXT = "Подъезжайте к вокзалу, там пассажиры.";

    @Test
    public void popsUpCountsAndIsKept() {
        List<String> actions = new ArrayList<String>(Arrays.asList("server"));
        // Waiting 3500 lets the pop-up time out, as the check for the Статус form after this step
        // shows.
        actions.addAll(DispatchSetup.logIn("101", "1111", "push stubs/data/message-chat.xml", "wait 3500",
                "notification Подъезжайте", "soft -1"));
        String screen = Phone.run(actions);

        String popup = DispatchSetup.step(screen, "push stubs/data/message-chat.xml");
        assertTrue(popup, popup.contains("form: Сообщение\n") && popup.contains(TEXT) && popup.contains("sound: message"));
        String timedOut = DispatchSetup.step(screen, "wait 3500");
        // (1/1) reads as unread/total.
        assertTrue(timedOut, timedOut.contains("form: Статус") && timedOut.contains("[Сообщения (1/1)]"));
        assertTrue(timedOut, timedOut.contains("notification: Сообщение | " + TEXT));
        String opened = DispatchSetup.step(screen, "notification Подъезжайте");
        assertTrue(opened, opened.contains("form: Сообщение\n") && opened.contains(TEXT) && opened.contains("[Удалить]"));
        String read = DispatchSetup.step(screen, "soft -1");
        // Once the message is read, the counter shows the total alone, (1).
        assertTrue(read, read.contains("form: Статус") && read.contains("[Сообщения (1)]"));

        // What the next start restores.
        MessageDataList.instance = null;
        // restore loads what was saved, and the getInstance after the reset builds the list from
        // it.
        assertTrue(PreferencesAndroid.createInstance().restore());
        MessageDataList kept = MessageDataList.getInstance();
        assertEquals(1, kept.getCount());
        // -1 means nothing is unread, so the read state was stored too.
        assertEquals(-1, kept.getNotReadItemCount());
        assertEquals(TEXT, kept.elements().nextElement().getText());
    }
}
