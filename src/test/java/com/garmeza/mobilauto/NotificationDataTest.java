/*
 * Checks that NotificationData obeys the global notification switches only when it is started
 * through a NotificationPlayer. A null player means a start by hand, which vibrates and lights the
 * screen whatever the switches say. A second test shows that a notification with no sound lets the
 * player go on to the next one.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A notification vibrates and lights the screen for its durations; played by the notification
 * player it obeys the global switches, started by hand (Test) it does not. One without a sound
 * does not hold back the next.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDataTest {
    @Test
    public void globalSwitchesGateOnlyThePlayer() {
        // the app's preferences, which its end saves
        Preferences.setInstance(PreferencesAndroid.createInstance());
        // Robolectric's shadow of this vibrator records whether it vibrates and for how long.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        NotificationData data = new NotificationData(2);
        data.setVibrationEnabled(true);
        data.setVibrationDuration(300);
        data.setBacklightEnabled(true);
        data.setBacklightDuration(700);

        // Only the ENABLED and ENABLED_SOUND switches are on, so a start through the player may
        // neither vibrate nor light the screen.
        NotificationDataList.getInstance().setSettings(NotificationDataList.ENABLED | NotificationDataList.ENABLED_SOUND);
        data.start(new NotificationPlayer());
        assertFalse(shadowOf(vibrator).isVibrating());
        // No wake lock was taken, so the backlight stayed off as well.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // A null player is the start by hand: the switches are ignored, so it vibrates for 300 ms
        // and holds a wake lock for the backlight.
        data.start(null);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aNotificationWithoutSoundDoesNotHoldBackTheNext() {
        Preferences.setInstance(PreferencesAndroid.createInstance());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration is switched on globally, sound is not.
        NotificationDataList.getInstance().setSettings(NotificationDataList.ENABLED | NotificationDataList.ENABLED_VIBRATION);
        // The message notification is added with no sound or vibration set.
        NotificationDataList.getInstance().addItem(new NotificationData(NotificationData.Id.MESSAGE));
        NotificationData connection = NotificationDataList.getInstance().addItem(new NotificationData(NotificationData.Id.CONNECTION));
        connection.setVibrationEnabled(true);
        connection.setVibrationDuration(300);

        NotificationPlayer player = new NotificationPlayer();
        // false is returned because nothing was played, and the player stays free for the next
        // notification.
        assertFalse(player.play(NotificationData.Id.MESSAGE));
        player.play(NotificationData.Id.CONNECTION);
        // 300 ms shows that the connection notification did vibrate right after.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
