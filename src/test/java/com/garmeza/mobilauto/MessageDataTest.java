/*
 * Builds server messages around a given op and child elements and checks what MessageData.parse
 * makes of them. The op chooses the message type or refuses the message, a g text is required, and
 * the t date and to timeout are carried over, with op-dependent defaults when no timeout is sent.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server message becomes a chat message by its op: the op picks the type, a text is required,
 * and the date and pop-up timeouts come from the message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDataTest {
    /**
     * The application saves its preferences when the test ends.
     */
    @Before
    public void preferences() {
        // Each test starts with new Android preferences.
        Preferences.setInstance(PreferencesAndroid.createInstance());
    }

    /**
     * Wraps the op as f and a fixed date as t, followed by the given children and an empty e, in a
     * data element; returns null when parse refuses the message.
     */
    private static MessageData parse(int op, String children) {
        MessageData data = new MessageData();
        return data.parse(new Message("<data><f>" + op + "</f><t>15.12.2026 10:20:30</t>" + children + "<e/></data>")) ? data : null;
    }

    @Test
    public void opPicksTheType() {
        assertEquals(MessageData.Type.SIMPLE, parse(101, "<g>a</g>").getType());
        assertEquals(MessageData.Type.SIMPLE, parse(1113, "<g>a</g>").getType());
        assertEquals(MessageData.Type.ORDER, parse(103, "<g>a</g>").getType());
        assertEquals(MessageData.Type.ORDER, parse(58, "<g>a</g>").getType());
        // Here g holds the map image data as text.
        assertEquals(MessageData.Type.MAP, parse(111, "<g>iVBORw0KGgo=</g>").getType());
        // Ops that are no chat message, and a message without text, are refused.
        assertNull(parse(56, "<g>a</g>"));
        // Op 101 is accepted with a text, but without g the message is refused.
        assertNull(parse(101, ""));
    }

    @Test
    public void textDateAndTimeouts() {
        MessageData data = parse(100, "<g>Hello</g><to>5000</to>");
        assertEquals("Hello", data.getText());
        assertFalse(data.isRead());
        // The date text is kept as sent, while getDateTime holds the parsed milliseconds, which
        // are positive.
        assertEquals("15.12.2026 10:20:30", data.getDateTimeString());
        assertTrue(data.getDateTime() > 0);
        // to sets the pop-up timeout, here 5000; the active timeout, which was not sent, reads 0.
        assertEquals(5000, data.getTimeout());
        assertEquals(0, data.getActiveTimeoutTimeout());
        // Without timeouts only a message for the dispatcher or a driver pops up at once (0);
        // the others do not pop up (-1).
        assertEquals(0, parse(112, "<g>a</g>").getTimeout());
        // 112 gives 0 and 107 gives -1.
        assertEquals(-1, parse(107, "<g>a</g>").getTimeout());
    }
}
