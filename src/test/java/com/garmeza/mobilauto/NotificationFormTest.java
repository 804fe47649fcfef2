/*
 * Drives the phone through the notification settings with Phone.run, then checks what was kept and
 * what the Test button did. A MediaPlayer create listener is installed before the run, so every
 * player the app makes is captured. After the run the test asserts the global setting flags,
 * category 5's volume, the captured player's source and volume, the vibrator shadow's duration and
 * the absence of any wake lock.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import com.garmeza.mobilauto.phone.Phone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Notifications: the global switches and a category's volume are saved; Test plays the
 * category's raw sound at that volume and vibrates, while the kept-lit screen gets no backlight.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFormTest {
    @Test
    public void settingsSavedAndTestPlays() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Registered before Phone.run so the player made by Проверить is recorded; registered
        // later, the list would stay empty and the size check would fail.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Each string is one phone action; the run returns the printed screens, and the sound line
        // is searched for in that text below.
        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Оповещения",
                "tap Общие настройки оповещений",
                "tap Вибрация",
                "soft 1",
                "tap Сообщение",
                "tap Громкость",
                "type 40",
                "tap Проверить",
                "soft 1"));

        // The expected value holds only the enabled, sound and backlight bits, so after Вибрация
        // was tapped and saved with soft 1, no other switch bit may remain set.
        assertEquals(NotificationDataList.ENABLED | NotificationDataList.ENABLED_SOUND | NotificationDataList.ENABLED_BACKLIGHT,
                NotificationDataList.getInstance().getSettings());
        // Item 5 is the category that the Сообщение row edits here; the typed 40 is kept as the
        // volume unchanged.
        assertEquals(40, NotificationDataList.getInstance().getItem(5).getVolume());
        assertTrue(screen, screen.contains("sound: message"));
        assertEquals(1, players.size());
        assertEquals("android.resource://com.garmeza.mobilauto/raw/message", players.get(0).getSourceUri().toString());
        // The volume of 40 reaches the player as a fraction, 40 / 100 = 0.4, checked within 0.001.
        assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);
        // A test ignores the global switches: it vibrates for the category's 500 ms.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // MainActivity keeps the screen lit at the default permanent level, so no backlight.
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
