/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: a request awaiting waypoints
 * and its destination.
 */
package com.akexorcist.googledirection.request;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Vector;

/**
 * Takes the points after the start.
 */
public class DirectionDestinationRequest {
    private final String serverKey;
    private final LatLng origin;
    private final Vector<LatLng> waypoints = new Vector<>();

    DirectionDestinationRequest(String serverKey, LatLng origin) {
        this.serverKey = serverKey;
        this.origin = origin;
    }

    /**
     * Adds waypoints, passed in the given order.
     */
    public DirectionDestinationRequest and(List<LatLng> waypoints) {
        this.waypoints.addAll(waypoints);
        return this;
    }

    /**
     * Sets the end point.
     */
    public DirectionRequest to(LatLng destination) {
        Vector<LatLng> points = new Vector<>();
        points.add(origin);
        points.addAll(waypoints);
        points.add(destination);
        return new DirectionRequest(serverKey, points);
    }
}
