/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: how a new line looks.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.Vector;

/**
 * Line points and style, each setter returning this.
 */
public final class PolylineOptions {
    final Vector<LatLng> points = new Vector<>();
    int color = Color.BLACK;
    float width = 10f;

    /**
     * Appends a point.
     */
    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * ARGB color; black by default.
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Width in pixels; 10 by default.
     */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
