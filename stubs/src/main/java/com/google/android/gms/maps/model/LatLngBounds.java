/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: a latitude/longitude box.
 */
package com.google.android.gms.maps.model;

/**
 * The box between its south-west and north-east corners.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // There is no check here that south is not above north; the SDK throws
        // IllegalArgumentException in that case.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Builds the smallest box holding every included point.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /**
         * Widens the box to hold the point.
         */
        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain min and max mean the box never crosses the 180th meridian, unlike the SDK's
            // builder.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * The box; at least one point must have been included.
         */
        public LatLngBounds build() {
            if (south > north)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
