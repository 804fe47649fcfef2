/*
 * Map marker carrying an optional color and index, both null until set.
 */
package com.garmeza.mobilauto;

import com.codename1.googlemaps.MapMarker;

public class OrderPointMapMarker extends MapMarker {
    
    public Integer color = null;
    public Integer index = null;
    
}
