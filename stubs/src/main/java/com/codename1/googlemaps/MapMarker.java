/*
 * Stand-in for the Codename One Google Maps cn1lib (com.codename1.googlemaps), whose fork this app
 * uses is not served: the data of one map marker.
 */
package com.codename1.googlemaps;

/**
 * Position, id, text and optional image of a marker.
 */
public class MapMarker {
    public double latitude;
    public double longitude;
    public String id;
    public String text;
    /**
     * Encoded image (PNG or JPEG); null for the default pin.
     */
    public byte[] image;
}
