/*
 * Stand-in for the Android side of the Codename One Google Maps cn1lib (com.codename1.googlemaps),
 * whose fork this app uses is not served. It drives the stand-in Google Maps MapView/GoogleMap;
 * the app's com.garmeza.mobilauto.InternalNativeMapsImpl extends it through an inner class.
 */
package com.codename1.googlemaps;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.view.View;

import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.maps.Coord;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps markers and lines under long ids. Calls made before the map is ready are queued and run
 * when it is, so ids are valid at once.
 */
public class InternalNativeMapsImpl {
    /** The map; null until the view hands it over. */
    protected GoogleMap mapInstance;
    /** The native view made by createNativeMap. */
    protected MapView view;
    /** Lets a subclass ask for the my-location layer only once. */
    protected boolean wasPermissionChecked;

    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private long lastId = 0;
    private final Vector<Runnable> pending = new Vector<>();
    private final Hashtable<Long, Object> elements = new Hashtable<>();
    private final Hashtable<Long, PolylineOptions> openPaths = new Hashtable<>();
    private int screenX;
    private int screenY;
    private double screenLat;
    private double screenLon;

    /**
     * A map needs an activity to live in.
     */
    public boolean isSupported() {
        return AndroidNativeUtil.getActivity() != null;
    }

    /**
     * Makes the map view; null without an activity. The map arrives later on the main looper.
     * The type uses the GoogleMap.MAP_TYPE_ numbering.
     */
    public View createNativeMap(int mapType) {
        Activity activity = AndroidNativeUtil.getActivity();
        if (activity == null)
            return null;
        this.mapType = mapType;
        view = new MapView(activity);
        view.getMapAsync(map -> {
            synchronized (InternalNativeMapsImpl.this) {
                mapInstance = map;
                onMapReady();
            }
        });
        return view;
    }

    /**
     * Called once the map is ready: applies the map type and runs the queued calls. Subclasses
     * that override it call super first.
     */
    protected void onMapReady() {
        mapInstance.setMapType(mapType);
        for (Runnable r : new Vector<>(pending))
            r.run();
        pending.clear();
    }

    /**
     * Runs r now if the map is ready, else when it is.
     */
    private synchronized void whenReady(Runnable r) {
        if (mapInstance == null)
            pending.add(r);
        else
            r.run();
    }

    private synchronized long newId() {
        return ++lastId;
    }

    public void setMapType(int type) {
        mapType = type;
        whenReady(() -> mapInstance.setMapType(type));
    }

    public int getMapType() {
        return mapType;
    }

    public synchronized int getMaxZoom() {
        return mapInstance == null ? 0 : (int) mapInstance.getMaxZoomLevel();
    }

    public synchronized int getMinZoom() {
        return mapInstance == null ? 0 : (int) mapInstance.getMinZoomLevel();
    }

    /**
     * Adds a marker with the image (the default pin if null or not decodable) and text as
     * title. This renderer has one image per marker, so alternateImage changes nothing.
     */
    public long addMarker(byte[] image, double lat, double lon, String id, String text,
                          boolean alternateImage) {
        MarkerOptions options = new MarkerOptions();
        if (image != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (bitmap != null)
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        return addMarker(options.position(new LatLng(lat, lon)).title(text).snippet(id));
    }

    /**
     * Adds the marker's data with its own image.
     */
    public long addMarker(MapMarker marker, boolean alternateImage) {
        return addMarker(marker.image, marker.latitude, marker.longitude, marker.id,
                marker.text, alternateImage);
    }

    /**
     * Adds a marker with the given options (icon included) at the marker's position and text.
     */
    public long addMarker(MarkerOptions options, MapMarker marker, boolean alternateImage) {
        return addMarker(options.position(new LatLng(marker.latitude, marker.longitude))
                .title(marker.text).snippet(marker.id));
    }

    private long addMarker(MarkerOptions options) {
        long id = newId();
        whenReady(() -> elements.put(id, mapInstance.addMarker(options)));
        return id;
    }

    /**
     * Moves the marker and changes its text.
     */
    public void updateMarker(long marker, MapMarker markerData) {
        whenReady(() -> {
            Object element = elements.get(marker);
            if (element instanceof Marker) {
                ((Marker) element).setPosition(
                        new LatLng(markerData.latitude, markerData.longitude));
                ((Marker) element).setTitle(markerData.text);
            }
        });
    }

    /**
     * Starts a line; its points are added with addToPath and it is shown by finishPath.
     */
    public long beginPath() {
        long id = newId();
        openPaths.put(id, new PolylineOptions());
        return id;
    }

    public void addToPath(long path, double lat, double lon) {
        PolylineOptions options = openPaths.get(path);
        if (options != null)
            options.add(new LatLng(lat, lon));
    }

    /**
     * Shows the started line; returns its element id, 0 if no such line was started.
     */
    public long finishPath(long path) {
        PolylineOptions options = openPaths.remove(path);
        if (options == null)
            return 0;
        whenReady(() -> elements.put(path, mapInstance.addPolyline(options)));
        return path;
    }

    /**
     * Shows the path's points with the given style. replaceId names a line to replace; 0 adds
     * a new one. Returns the line's element id.
     */
    public long addPath(PolylineOptions options, MapPath path, long replaceId) {
        for (Coord point : new Vector<>(path.points))
            options.add(new LatLng(point.getLatitude(), point.getLongitude()));
        long id = replaceId != 0 ? replaceId : newId();
        whenReady(() -> remove(elements.put(id, mapInstance.addPolyline(options))));
        return id;
    }

    /**
     * Shows the path's points in the default style.
     */
    public long addPath(MapPath path) {
        return addPath(new PolylineOptions(), path, 0);
    }

    /**
     * Removes a marker or line, or drops a started line.
     */
    public void removeMapElement(long element) {
        openPaths.remove(element);
        whenReady(() -> remove(elements.remove(element)));
    }

    public void removeAllMarkers() {
        whenReady(() -> {
            for (Map.Entry<Long, Object> entry : new Hashtable<>(elements).entrySet()) {
                if (entry.getValue() instanceof Marker)
                    remove(elements.remove(entry.getKey()));
            }
        });
    }

    private static void remove(Object element) {
        if (element instanceof Marker)
            ((Marker) element).remove();
        else if (element instanceof Polyline)
            ((Polyline) element).remove();
    }

    public synchronized double getLatitude() {
        return mapInstance == null ? 0 : mapInstance.getCameraPosition().target.latitude;
    }

    public synchronized double getLongitude() {
        return mapInstance == null ? 0 : mapInstance.getCameraPosition().target.longitude;
    }

    public synchronized float getZoom() {
        return mapInstance == null ? 0 : mapInstance.getCameraPosition().zoom;
    }

    public void setPosition(double lat, double lon) {
        whenReady(() -> mapInstance.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon))));
    }

    public void setZoom(double lat, double lon, float zoom) {
        whenReady(() -> mapInstance.moveCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom)));
    }

    /**
     * Nothing to start: the stand-in renderer holds no resources outside its view.
     */
    public void initialize() {
    }

    /**
     * Nothing to stop: the stand-in renderer holds no resources outside its view.
     */
    public void deinitialize() {
    }

    /**
     * Computes the view pixel of a point, read with getScreenX/Y; 0,0 before the map is ready.
     */
    public synchronized void calcScreenPosition(double lat, double lon) {
        Point p = mapInstance == null ? new Point()
                : mapInstance.getProjection().toScreenLocation(new LatLng(lat, lon));
        screenX = p.x;
        screenY = p.y;
    }

    public synchronized int getScreenX() {
        return screenX;
    }

    public synchronized int getScreenY() {
        return screenY;
    }

    /**
     * Computes the point at a view pixel, read with getScreenLat/Lon; 0,0 before the map is
     * ready.
     */
    public synchronized void calcLatLongPosition(int x, int y) {
        LatLng p = mapInstance == null ? new LatLng(0, 0)
                : mapInstance.getProjection().fromScreenLocation(new Point(x, y));
        screenLat = p.latitude;
        screenLon = p.longitude;
    }

    public synchronized double getScreenLat() {
        return screenLat;
    }

    public synchronized double getScreenLon() {
        return screenLon;
    }

    /**
     * Shows or hides the my-location layer, asking for the location permission when showing.
     */
    public void setShowMyLocation(boolean show) {
        whenReady(() -> setShowMyLocation(mapInstance, show, show));
    }

    /**
     * The my-location layer is shown only with the location permission; when it is missing and
     * askPermission is set, the activity asks the user for it.
     */
    protected void setShowMyLocation(GoogleMap map, boolean show, boolean askPermission) {
        Activity activity = AndroidNativeUtil.getActivity();
        boolean granted = activity != null && activity.checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        if (show && !granted && askPermission && activity != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        map.setMyLocationEnabled(show && granted);
    }

    public void setRotateGestureEnabled(boolean enabled) {
        whenReady(() -> mapInstance.getUiSettings().setRotateGesturesEnabled(enabled));
    }

    /**
     * Redraws the native view so the shown map follows the latest changes.
     */
    public void updatePeerImage() {
        if (view != null)
            view.postInvalidate();
    }
}
