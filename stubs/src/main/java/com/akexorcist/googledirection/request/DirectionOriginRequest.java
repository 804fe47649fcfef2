/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: a request awaiting its origin.
 */
package com.akexorcist.googledirection.request;

import com.google.android.gms.maps.model.LatLng;

/**
 * Takes the route's start.
 */
public class DirectionOriginRequest {
    private final String serverKey;

    public DirectionOriginRequest(String serverKey) {
        this.serverKey = serverKey;
    }

    /**
     * Sets the start point.
     */
    public DirectionDestinationRequest from(LatLng origin) {
        return new DirectionDestinationRequest(serverKey, origin);
    }
}
