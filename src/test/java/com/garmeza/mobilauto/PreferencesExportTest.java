/*
 * Starts MainActivity with the APPLICATION_PREFERENCES action as if another package had asked for
 * a result. It checks what comes back for the driver package and for a foreign package, and what
 * happens while a normal instance is already running. The export helper writes the stored data and
 * sets the caller, then only creates the activity, so no start or resume runs.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.codename1.ui.Display;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * APPLICATION_PREFERENCES started for a result hands the stored preferences to the driver
 * package only, and leaves the running app as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesExportTest {
    private ActivityController<MainActivity> export(String callingPackage) {
        // The process holds its preferences object from its start on, as ApplicationAndroid sets it.
        Preferences.setInstance(PreferencesAndroid.createInstance());
        // The stored preferences live under the data key of the MainActivity preferences file;
        // commit writes them synchronously, so onCreate sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("data", "<data><f>2</f><a>123</a></data>").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("android.intent.action.APPLICATION_PREFERENCES"));
        // The caller is set before create, because the result is decided while the activity is
        // created.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(callingPackage, callingPackage + ".Main"));
        return controller.create();
    }

    @Test
    public void driverPackageGetsStoredData() {
        MainActivity activity = export("ua.com.mobilauto.driver").get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("<data><f>2</f><a>123</a></data>", shadowOf(activity).getResultIntent().getStringExtra("preferences"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void runningAppIsLeftAlone() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartAgainTest.showsForm();
        // The export activity is torn down again. The first instance must still be the one
        // MainActivity.getInstance returns, with its form still shown.
        export("ua.com.mobilauto.driver").destroy();
        assertSame(app, MainActivity.getInstance());
        assertTrue(Display.isInitialized() && (Display.getInstance().getCurrent() != null));
    }

    @Test
    public void otherCallerIsRefused() {
        MainActivity activity = export("com.example.other").get();
        // A package other than the driver's gets a cancel and no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
