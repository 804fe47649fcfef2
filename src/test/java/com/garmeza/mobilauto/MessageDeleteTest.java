/*
 * Logs in as driver 101 against the stub server, then pushes a chat message and a map message. It
 * opens the message list, deletes the map message, then deletes all, and returns to the status
 * form. The screen text of each step is checked, and finally the message store itself.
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
 * A chat message and a map message (its image shown) arrive; Delete removes one from the list and
 * Delete all the rest, and the counter follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageDeleteTest {
    @Test
    public void deleteAndDeleteAllEmptyTheList() {
        // The run opens with the server action, followed by the login script and the message
        // steps.
        List<String> actions = new ArrayList<String>(Arrays.asList("server"));
        actions.addAll(DispatchSetup.logIn("101", "1111", "push stubs/data/message-chat.xml", "push stubs/data/message-map.xml",
                "soft -1", "tap Сообщения", "tap Карта заказа", "tap Удалить", "tap Подъезжайте", "tap Удалить все", "soft -1"));
        String screen = Phone.run(actions);

        String map = DispatchSetup.step(screen, "push stubs/data/message-map.xml");
        // The map message's pop-up shows its image below the title.
        assertTrue(map, map.contains("Карта заказа\n    <image 96x64>"));
        String list = DispatchSetup.step(screen, "tap Сообщения");
        // Each list row ends with "/ " and the message text or title, followed by the closing
        // bracket.
        assertTrue(list, list.contains("/ Подъезжайте к вокзалу, там пассажиры.]") && list.contains("/ Карта заказа]"));
        String deleted = DispatchSetup.step(screen, "tap Удалить");
        // Delete keeps the Сообщения form open and removes only the map row.
        assertTrue(deleted, deleted.contains("form: Сообщения") && deleted.contains("/ Подъезжайте к вокзалу, там пассажиры.]") && !deleted.contains("/ Карта заказа]"));
        String empty = DispatchSetup.step(screen, "tap Удалить все");
        // The soft line comes straight after the title, so no rows are left.
        assertTrue(empty, empty.contains("form: Сообщения\n  soft:"));
        // Back on the status form the counter shows the total alone, (0).
        assertTrue(DispatchSetup.step(screen, "soft -1").contains("[Сообщения (0)]"));
        assertTrue(MessageDataList.getInstance().isEmpty());
    }
}
