/*
 * Starts the app with no scripted actions and compares the IncludeGPlayServices display property
 * with GoogleApiAvailability's answer under Robolectric. It then feeds a positive resolution
 * result back through MainActivity. Each read first pumps the main looper, so the value set from
 * the Codename One side has landed.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.codename1.ui.Display;
import com.garmeza.mobilauto.phone.Phone;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Display property IncludeGPlayServices follows GoogleApiAvailability's answer, and then the
 * outcome of its resolution dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    @Test
    public void propertyFollowsPlayServicesAnswer() throws Exception {
        String screen = Phone.run(Collections.<String>emptyList());
        int answer = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
        // A nonzero answer means Play services are not ready, which is why the screen names them
        // and the property starts as false.
        assertNotEquals(0, answer);
        assertTrue(screen, screen.contains("Google Play services"));
        assertEquals("false", property());

        // The resolution dialog reports back through onActivityResult.
        MainActivity.getInstance().onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals("true", property());
    }

    /**
     * The property is set on the Codename One thread; this waits for it to settle.
     */
    private static String property() throws InterruptedException {
        // Twenty rounds of idling the looper and sleeping 25 ms take about half a second, with no
        // early exit; the value read after them is whatever has been set by then.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return Display.getInstance().getProperty("IncludeGPlayServices", null);
    }
}
