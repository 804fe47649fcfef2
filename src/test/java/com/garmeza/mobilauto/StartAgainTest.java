/*
 * Creates MainActivity, waits for a form, destroys the activity completely and creates a second
 * one in the same process. It then checks that the second start shows MainForm again. showsForm is
 * a shared poll that PreferencesExportTest also uses.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.codename1.ui.Display;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The activity is destroyed and made again in the same process: with no login it starts on
 * MainForm again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAgainTest {
    @Test
    public void madeAgainWithoutLoginShowsMainForm() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        showsForm();
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        showsForm();
        assertTrue(Display.getInstance().getCurrent() instanceof MainForm);
    }

    /**
     * Idles the main looper and sleeps 50 ms up to 200 times, about ten seconds, and stops once
     * Display has a current form. On timeout it just returns, and the caller's assert fails.
     */
    static void showsForm() throws InterruptedException {
        for (int i = 0; (i < 200) && !(Display.isInitialized() && (Display.getInstance().getCurrent() != null)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
