/*
 * Adds an optional color to the Codename One map path; null means none is set.
 */
package com.garmeza.mobilauto;

public class MapPath extends com.codename1.googlemaps.MapPath {
    public Integer color = null;
}
