/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: receives the map of a MapView.
 */
package com.google.android.gms.maps;

/**
 * Called by MapView.getMapAsync.
 */
public interface OnMapReadyCallback {
    /**
     * Called on the main looper with the view's map.
     */
    void onMapReady(GoogleMap map);
}
