/*
 * Stand-in for the Codename One Google Maps cn1lib (com.codename1.googlemaps), whose fork this app
 * uses is not served: the points of one line on a map.
 */
package com.codename1.googlemaps;

import com.codename1.maps.Coord;

import java.util.Vector;

/**
 * A line through its points in order.
 */
public class MapPath {
    public final Vector<Coord> points = new Vector<>();
}
