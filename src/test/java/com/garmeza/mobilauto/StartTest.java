/*
 * Runs the app with one scripted action, answering Нет in a dialog, and splits the printed output
 * at that action. The part before it is the start screen; the rest must not show the battery
 * prompt again.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import android.content.Context;
import com.codename1.ui.Display;
import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app starts on MainForm in its default language and asks once about battery optimisation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsMainFormAndAsksAboutBatteryOnce() {
        String screen = Phone.run(Arrays.asList("dialog Нет"));
        String start = screen.substring(0, screen.indexOf("> dialog"));
        assertTrue(start, start.contains("form: Главное меню"));
        for (String row : new String[] {"[Войти]", "[Настройки]", "[Водитель]", "[Служба такси]"})
            assertTrue(row, start.contains(row));
        assertTrue(start, start.contains("android dialog: Экономия заряда батареи"));
        // No line of the output may carry the !! marker.
        assertFalse(screen, screen.contains("!!"));
        assertTrue(Display.getInstance().getCurrent() instanceof MainForm);

        // NO closed the prompt; it is recorded as asked, so it is not shown again.
        String afterNo = screen.substring(screen.indexOf("> dialog"));
        assertFalse(afterNo, afterNo.contains("Экономия заряда батареи"));
        // The answer is stored under checked in the battery_optimization preferences file.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("battery_optimization.1.2.9", Context.MODE_PRIVATE).contains("checked"));
        // Asking again directly must show no new dialog, so the count of shown dialogs is taken
        // before and compared after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity.getInstance().checkIgnoreBatteryOptimization(false);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
