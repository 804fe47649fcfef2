/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: converts between degrees and view pixels.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * An equirectangular projection: the camera target is the view's center and one degree is
 * 256 * 2^zoom / 360 pixels in both directions.
 */
public final class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.pixelsPerDegree = pixelsPerDegree(zoom);
        this.width = width;
        this.height = height;
    }

    /**
     * Pixels per degree at a zoom level.
     */
    static double pixelsPerDegree(float zoom) {
        // Every degree gets the same number of pixels here. In the SDK's Web Mercator projection,
        // latitude degrees grow taller away from the equator.
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    /**
     * The view pixel of a point.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(width / 2.0 + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    /**
     * The point shown at a view pixel.
     */
    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
