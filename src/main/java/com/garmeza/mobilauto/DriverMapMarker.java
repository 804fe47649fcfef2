/*
 * Map marker that also carries a direction value, which stays NaN until setDirection is called.
 */
package com.garmeza.mobilauto;

import com.codename1.googlemaps.MapMarker;

public class DriverMapMarker extends MapMarker {

    private float direction = Float.NaN;

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
