/*
 * Stand-in for the Codename One Google Maps cn1lib (com.codename1.googlemaps), whose fork this app
 * uses is not served: the map component. It shows the native map of the InternalNativeMaps
 * implementation that NativeLookup gives and hands markers, paths and the camera to it.
 */
package com.codename1.googlemaps;

import com.codename1.maps.BoundingBox;
import com.codename1.system.NativeLookup;
import com.codename1.ui.Container;
import com.codename1.ui.PeerComponent;
import com.codename1.ui.layouts.BorderLayout;

/**
 * A normal map filling the container. Without a native map (no implementation, or one that is
 * not supported on the device) the container stays empty and the calls below do nothing: this
 * stand-in has no fallback renderer.
 */
public class MapContainer extends Container {
    /**
     * The normal map type, in the native side's numbering.
     */
    public static final int MAP_TYPE_NORMAL = 1;

    private InternalNativeMaps internalNative;

    public MapContainer() {
        super(new BorderLayout());
        InternalNativeMaps maps = NativeLookup.create(InternalNativeMaps.class);
        PeerComponent peer = ((maps != null) && maps.isSupported()) ? maps.createNativeMap(MAP_TYPE_NORMAL) : null;
        if (peer != null) {
            internalNative = maps;
            addComponent(BorderLayout.CENTER, peer);
        }
    }

    /**
     * Adds the marker; returns its id, 0 without a native map.
     */
    public long addMarker(MapMarker marker) {
        return (internalNative == null) ? 0 : internalNative.addMarker(marker, false);
    }

    /**
     * Shows the path; returns its id, 0 without a native map.
     */
    public long addPath(MapPath path) {
        return (internalNative == null) ? 0 : internalNative.addPath(path);
    }

    /**
     * Fits the box into the map.
     */
    public void setZoom(BoundingBox bounds) {
        if (internalNative != null)
            internalNative.setZoom(bounds);
    }
}
