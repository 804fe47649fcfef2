/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Holds a marker image; made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
