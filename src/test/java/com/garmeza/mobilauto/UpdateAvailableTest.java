/*
 * Makes the store offer an update, answers Да in the update dialog, then asks the app's update
 * manager again and expects no update to be offered.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.phone.Phone;
import com.google.android.play.core.appupdate.StoreAppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Update: when the store offers an update the dialog asks for it, and YES runs the store's
 * immediate update, after which nothing is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAvailableTest {
    @Test
    public void offeredUpdateInstalledOnYes() {
        StoreAppUpdateManager.setAvailableUpdate(2, 0);

        String screen = Phone.run(Arrays.asList("dialog Нет", "tap Настройки", "tap Обновление", "dialog Да"));

        assertTrue(screen, screen.contains("android dialog: Обновление | Обновить программу до новой версии? [Да] [Нет]"));
        // A one-element array lets the lambda hand back the answer; -1 stays if the listener never
        // runs.
        final int[] availability = {-1};
        PlatformUtilities.getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(info -> availability[0] = info.updateAvailability());
        // Idling the main looper runs the queued success listener before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, availability[0]);
    }
}
