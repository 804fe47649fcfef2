/*
 * Stand-in for the Codename One Google Maps cn1lib (com.codename1.googlemaps), whose fork this app
 * uses is not served: the native map interface that the app's
 * com.garmeza.mobilauto.InternalNativeMapsImpl implements.
 */
package com.codename1.googlemaps;

import com.codename1.maps.BoundingBox;
import com.codename1.system.NativeInterface;
import com.codename1.ui.PeerComponent;

/**
 * A native map: markers and paths are addressed by the long ids the add methods return.
 */
public interface InternalNativeMaps extends NativeInterface {
    /**
     * Sets the map type.
     */
    void setMapType(int type);

    /**
     * The map type.
     */
    int getMapType();

    /**
     * Highest zoom level.
     */
    int getMaxZoom();

    /**
     * Lowest zoom level.
     */
    int getMinZoom();

    /**
     * Adds a marker from an encoded image (null for the default pin); returns its id.
     */
    long addMarker(byte[] icon, double lat, double lon, String id, String text,
                   boolean alternateImage);

    /**
     * Adds a marker from its data; returns its id.
     */
    long addMarker(MapMarker marker, boolean alternateImage);

    /**
     * Moves a marker and changes its text.
     */
    void updateMarker(long marker, MapMarker markerData);

    /**
     * Starts a line; returns the id to add points to.
     */
    long beginPath();

    /**
     * Adds a point to a started line.
     */
    void addToPath(long path, double lat, double lon);

    /**
     * Shows a started line; returns its element id.
     */
    long finishPath(long path);

    /**
     * Shows a path; returns its element id.
     */
    long addPath(MapPath path);

    /**
     * Changes the points of a shown path.
     */
    void updatePath(long path, MapPath mapPath);

    /**
     * Removes a marker or line by id.
     */
    void removeMapElement(long element);

    /**
     * Removes every marker.
     */
    void removeAllMarkers();

    /**
     * Removes every line.
     */
    void removeAllPaths();

    /**
     * Removes every marker and line.
     */
    void removeAllMapElements();

    /**
     * Makes the native map as a peer component, null if it cannot be made.
     */
    PeerComponent createNativeMap(int mapType);

    /**
     * Latitude of the map center.
     */
    double getLatitude();

    /**
     * Longitude of the map center.
     */
    double getLongitude();

    /**
     * Centers the map on a point.
     */
    void setPosition(double lat, double lon);

    /**
     * Centers the map on a point at a zoom level.
     */
    void setZoom(double lat, double lon, float zoom);

    /**
     * Fits a box into the map.
     */
    void setZoom(BoundingBox bounds);

    /**
     * Current zoom level.
     */
    float getZoom();

    /**
     * Called when the map is taken off the screen.
     */
    void deinitialize();

    /**
     * Called when the map is put on the screen.
     */
    void initialize();

    /**
     * Computes the screen pixel of a point, read with getScreenX/getScreenY.
     */
    void calcScreenPosition(double lat, double lon);

    /**
     * X of the last calcScreenPosition.
     */
    int getScreenX();

    /**
     * Y of the last calcScreenPosition.
     */
    int getScreenY();

    /**
     * Computes the point at a screen pixel, read with getScreenLat/getScreenLon.
     */
    void calcLatLongPosition(int x, int y);

    /**
     * Latitude of the last calcLatLongPosition.
     */
    double getScreenLat();

    /**
     * Longitude of the last calcLatLongPosition.
     */
    double getScreenLon();

    /**
     * Shows or hides the device location.
     */
    void setShowMyLocation(boolean show);

    /**
     * Allows or forbids rotating the map by gesture.
     */
    void setRotateGestureEnabled(boolean enabled);
}
