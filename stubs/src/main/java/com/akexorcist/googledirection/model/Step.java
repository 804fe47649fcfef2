/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: one step of a leg.
 */
package com.akexorcist.googledirection.model;

/**
 * A step and the line it follows.
 */
public class Step {
    private final RoutePolyline polyline;

    public Step(RoutePolyline polyline) {
        this.polyline = polyline;
    }

    public RoutePolyline getPolyline() {
        return polyline;
    }
}
