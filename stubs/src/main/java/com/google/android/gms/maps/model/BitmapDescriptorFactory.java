/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: makes marker images.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes BitmapDescriptor instances.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * A marker image showing the bitmap.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Nothing is checked first, while the SDK's factory needs the maps SDK initialized before
        // it makes descriptors.
        return new BitmapDescriptor(image);
    }
}
