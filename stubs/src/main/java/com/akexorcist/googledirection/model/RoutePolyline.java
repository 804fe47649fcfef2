/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: the line of a step.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A line through its points in order.
 */
public class RoutePolyline {
    private final List<LatLng> pointList;

    public RoutePolyline(List<LatLng> pointList) {
        this.pointList = pointList;
    }

    public List<LatLng> getPointList() {
        return pointList;
    }
}
