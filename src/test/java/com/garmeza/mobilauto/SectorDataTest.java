/*
 * Builds sector lists and single sectors from small XML messages, then checks list updates and the
 * point-in-area test. Each test starts from a new Preferences instance. The helpers wrap fragments
 * in a data message and build fixes from latitude and longitude.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sector lists: a list message replaces the sectors, keeps the areas the server settings gave
 * them and reads the driver's place (z); the area test's inside, outside and edge cases.
 */
@RunWith(RobolectricTestRunner.class)
public class SectorDataTest {
    @Before
    public void setUp() {
        Preferences.setInstance(new Preferences());
    }

    @Test
    public void listMessageReplacesSectorsAndKeepsTheirAreas() {
        SectorDataList list = new SectorDataList();
        SectorDataList.setInstance(list);
        assertTrue(list.parse(node("<c><i><si>1</si><sn>a</sn><e>" + square() + "</e></i><i><si>2</si><sn>b</sn></i></c>"), true));
        assertNotNull(list.getItem(1).getPointVector());

        // The op 25 message names only sector 1 and carries no area, so sector 2 is dropped while
        // sector 1 keeps the square and takes the new values.
        assertTrue(list.handleMessage(new Message("<data><f>25</f><e><i><si>1</si><sn>a</sn><sc>2</sc><sl>7,9</sl><z>2</z></i></e></data>")));
        assertEquals(1, list.getCount());
        assertEquals("A(2/2):7,9", list.getItem(1).toString());
        assertSame(list.getItem(1), list.getDataByLocation(location(10.5, 20.5)));
        // A message with f 23 is not taken as a list, and the list stays as it was.
        assertFalse(list.handleMessage(new Message("<data><f>23</f><e><i><si>5</si></i></e></data>")));
        assertEquals(1, list.getCount());
    }

    @Test
    public void locationInsideOutsideAndOnTheEdge() {
        SectorData sector = new SectorData();
        assertTrue(sector.parse(node("<i><si>1</si><e>" + square() + "</e></i>")));
        assertTrue(sector.isLocationInside(location(10.5, 20.5)));
        assertFalse(sector.isLocationInside(location(11.5, 20.5)));
        // Latitude 10 is the square's southern edge, and a point on it counts as inside.
        assertTrue(sector.isLocationInside(location(10, 20.5)));
        // With a single point left there is no area, so not even that point is inside.
        sector.setPointVector(new Vector<Location>(sector.getPointVector().subList(0, 1)));
        assertFalse(sector.isLocationInside(location(10, 20)));
    }

    private static String square() {
        return "<i><lat>10</lat><lng>20</lng></i><i><lat>11</lat><lng>20</lng></i><i><lat>11</lat><lng>21</lng></i><i><lat>10</lat><lng>21</lng></i>";
    }

    /**
     * Child 1 is the element that follows f in the wrapping data node.
     */
    private static MessageNode node(String xml) {
        return new Message("<data><f>1</f>" + xml + "</data>").getDataNode().getChild(1);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
