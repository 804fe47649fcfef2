package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsMainForm() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        Form f = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            f = Display.getInstance().getCurrent();
            if (f instanceof MainForm) break;
            Thread.sleep(50);
        }
        System.out.println("FORM: " + f + " title=" + (f == null ? null : f.getTitle()));
        assertTrue(f instanceof MainForm);
    }
}
