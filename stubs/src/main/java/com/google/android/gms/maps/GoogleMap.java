/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: the map of a MapView. It keeps the camera, markers and
 * lines and draws them on a plain background, one color per map type.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Vector;

/**
 * Camera, markers and lines of one MapView.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    /**
     * Both zoom limits are fixed here. In the SDK, the maximum zoom depends on the map type and
     * the camera position.
     */
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Vector<Marker> markers = new Vector<>();
    private final Vector<Polyline> polylines = new Vector<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;
    private boolean indoorEnabled = true;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * Turns the my-location layer on or off. This renderer has no location source, so it draws
     * no dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored, with no permission check. The SDK's setMyLocationEnabled throws
        // SecurityException when no location permission has been granted.
        myLocationEnabled = enabled;
    }

    /**
     * One of the MAP_TYPE_ constants; it sets the background color.
     */
    public synchronized void setMapType(int type) {
        // Here the map's lock lets any thread call these methods, while the Maps SDK wants its map
        // methods called on the main thread.
        mapType = type;
        view.postInvalidate();
    }

    public synchronized int getMapType() {
        return mapType;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public synchronized CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * The projection of the current camera and view size.
     */
    public synchronized Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /**
     * Moves the camera. Fitting a box needs the view's size, so it throws IllegalStateException
     * before the view is laid out.
     */
    public synchronized void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width == 0 || height == 0)
                throw new IllegalStateException("Map size can't be 0: the view is not laid out");
            LatLngBounds b = update.bounds;
            double spanLat = b.northeast.latitude - b.southwest.latitude;
            double spanLon = b.northeast.longitude - b.southwest.longitude;
            // The box is fitted on a flat grid of degrees. The SDK fits it in Web Mercator, where
            // latitude spans stretch away from the equator, so the zoom chosen here can differ
            // from the SDK's.
            double pixelsPerDegree = Math.min(
                    Math.max(1, width - 2 * update.padding) / spanLon,
                    Math.max(1, height - 2 * update.padding) / spanLat);
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            zoom = clampZoom((float) (Math.log(pixelsPerDegree / Projection.pixelsPerDegree(0))
                    / Math.log(2)));
        } else {
            target = update.target;
            if (!Float.isNaN(update.zoom))
                zoom = clampZoom(update.zoom);
        }
        view.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /**
     * Keeps a zoom level within the limits; a one-point box (infinite zoom) gives the maximum.
     */
    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * What the map shows in short: its markers and lines, with each line's points.
     */
    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder()
                .append(markers.size()).append((markers.size() == 1) ? " marker, " : " markers, ")
                .append(polylines.size()).append((polylines.size() == 1) ? " line" : " lines");
        for (int i = 0; i < polylines.size(); i++)
            text.append((i == 0) ? " of " : ", ").append(polylines.get(i).getPoints().size()).append(" points");
        return text.toString();
    }

    /**
     * Draws the background, then lines, then markers.
     */
    void draw(Canvas canvas) {
        int background;
        synchronized (this) {
            switch (mapType) {
                case MAP_TYPE_NONE:
                    background = 0xFFFFFFFF;
                    break;
                case MAP_TYPE_SATELLITE:
                case MAP_TYPE_HYBRID:
                    background = 0xFF3E4A3A;
                    break;
                case MAP_TYPE_TERRAIN:
                    background = 0xFFDCE3CF;
                    break;
                default:
                    background = 0xFFF2EFE9;
                    break;
            }
        }
        canvas.drawColor(background);
        Projection projection = getProjection();
        for (Polyline polyline : new Vector<>(polylines))
            polyline.draw(canvas, projection);
        for (Marker marker : new Vector<>(markers))
            marker.draw(canvas, projection);
    }
}
