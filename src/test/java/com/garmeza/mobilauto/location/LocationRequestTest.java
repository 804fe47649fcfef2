/*
 * Builds LocationRequest values directly, without the Robolectric runner, and checks the priority
 * and interval they keep and how equals weighs the two flags.
 */
package com.garmeza.mobilauto.location;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A location request never keeps an invalid priority or an interval under one second: an unknown
 * priority becomes MEDIUM, a missing interval the priority's default, a short one one second.
 */
public class LocationRequestTest {
    @Test
    public void normalisesPriorityAndInterval() {
        assertEquals(5000, new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, 0).getInterval());
        assertEquals(60000, new LocationRequest(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, 0).getInterval());
        // -1 counts as missing too: low priority falls back to thirty minutes.
        assertEquals(30 * 60 * 1000, new LocationRequest(LocationRequest.PRIORITY_LOW_ACCUARCY, -1).getInterval());
        // 500 is raised to 1000; 1500 is kept as given.
        assertEquals(1000, new LocationRequest(LocationRequest.PRIORITY_LOW_ACCUARCY, 500).getInterval());
        assertEquals(1500, new LocationRequest(LocationRequest.PRIORITY_LOW_ACCUARCY, 1500).getInterval());

        assertEquals(LocationRequest.PRIORITY_MEDIUM_ACCUARCY, new LocationRequest(7, 2000).getPriority());

        // Equal by priority, interval, send-all and the passive flag.
        assertEquals(new LocationRequest(1, 2000, true, true), new LocationRequest(1, 2000, true, true));
        // These differ only in the fourth argument, the passive flag; the next pair only in the
        // third, send-all.
        assertNotEquals(new LocationRequest(1, 2000, true, false), new LocationRequest(1, 2000, true, true));
        assertNotEquals(new LocationRequest(1, 2000, true), new LocationRequest(1, 2000, false));
    }
}
