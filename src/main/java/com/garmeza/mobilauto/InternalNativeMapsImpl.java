/*
 * Wraps a private subclass of the Codename One Google Maps implementation and passes most map
 * calls straight to it, while changing how the native map looks and draws some items. When the map
 * is ready, the subclass turns on a fixed set of UI controls and moves the view with id 2 next to
 * the view with id 1. Markers of the app's own OrderPointMapMarker and DriverMapMarker types get a
 * scaled vector icon; other markers go to the base class unchanged. The app's own MapPath type
 * becomes a coloured polyline. Fitting the camera to a BoundingBox runs on the UI thread and waits
 * for layout when the map has no size yet.
 */
package com.garmeza.mobilauto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.codename1.googlemaps.InternalNativeMaps;
import com.codename1.googlemaps.MapMarker;
import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.maps.BoundingBox;
import com.codename1.ui.PeerComponent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class InternalNativeMapsImpl implements InternalNativeMaps {
    /**
     * Inner subclass that owns the native map; mapInstance, view and wasPermissionChecked are
     * inherited from the base class and read here.
     */
    private class Impl extends com.codename1.googlemaps.InternalNativeMapsImpl {

        @Override
        protected void onMapReady() {
            // The base class runs first, so mapInstance is set before any UI setting below is
            // changed.
            super.onMapReady();
            mapInstance.getUiSettings().setCompassEnabled(true);
            mapInstance.getUiSettings().setCompassEnabled(true);
            mapInstance.getUiSettings().setIndoorLevelPickerEnabled(false);
            mapInstance.getUiSettings().setMyLocationButtonEnabled(true);
            mapInstance.getUiSettings().setMapToolbarEnabled(false);
            mapInstance.getUiSettings().setZoomControlsEnabled(true);
            mapInstance.getUiSettings().setAllGesturesEnabled(true);
            /* Enable 3D buildings if available */
            mapInstance.setBuildingsEnabled(true);
            mapInstance.setIndoorEnabled(false);
            // The my-location layer is switched on only the first time the map becomes ready;
            // later calls leave the user's choice alone.
            if (!wasPermissionChecked) {
                /* Show the current position by default */
                setShowMyLocation(mapInstance, true, true);
                wasPermissionChecked = true;
            }
            mapInstance.setTrafficEnabled(false);

            /* Modify the default page layout to remove the stretch to
               the right toolbars */
            View mapZoomControl = view.findViewById(1);
            // Each step returns quietly if a view is missing, the parent is not a ViewGroup, or
            // the layout params are of another type, so the map keeps its stock layout in those
            // cases.
            if (mapZoomControl != null) {
                ViewParent mapZoomControlParent = mapZoomControl.getParent();
                if (mapZoomControlParent != null &&
                        mapZoomControlParent instanceof ViewGroup)
                {
                    ViewGroup mapZoomControlContainerParent =
                            (ViewGroup)mapZoomControlParent;

                    View mapMyLocationButton =
                            mapZoomControlContainerParent.findViewById(2);
                    if (mapMyLocationButton != null) {
                    
                        ViewGroup.LayoutParams mapMyLocationButtonLayoutParamsRaw =
                                mapMyLocationButton.getLayoutParams();
                        // A null value passes this check, and the cast below then yields null,
                        // which sends it to the replace branch.
                        if (mapMyLocationButtonLayoutParamsRaw == null ||
                                mapMyLocationButtonLayoutParamsRaw instanceof
                                RelativeLayout.LayoutParams)
                        {
                            RelativeLayout.LayoutParams
                                    mapMyLocationButtonLayoutParams =
                                    (RelativeLayout.LayoutParams)
                                            mapMyLocationButtonLayoutParamsRaw;
                            /* New parameters are used when there are none or
                               when the old rules cannot be removed */
                            boolean mapMyLocationButtonLayoutParamsReplace =
                                    true;

                            // Existing params are kept only if every rule that is set can be
                            // cleared.
                            if (mapMyLocationButtonLayoutParams != null) {
                                boolean rulesRemoved = true;
                                int rules[] =
                                        mapMyLocationButtonLayoutParams.getRules();
                                if (rules != null) {
                                    int rulesSize = rules.length;
                                    // getRules() is indexed by verb, so the loop index is passed
                                    // to removeRule as the verb to clear.
                                    for (int rule = 0; rule < rulesSize; ++rule) {
                                        if (rules[rule] != 0) {
                                            // removeRule needs API 17; on older devices the first
                                            // rule that is set stops the loop and forces new
                                            // params.
                                            if (Build.VERSION.SDK_INT >=
                                                    Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                mapMyLocationButtonLayoutParams.
                                                        removeRule(rule);
                                                continue;
                                            } else {
                                                rulesRemoved = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (rulesRemoved)
                                    mapMyLocationButtonLayoutParamsReplace = false;
                            }

                            // New WRAP_CONTENT params start with no rules. When the old params are
                            // kept, the rules added below change the object the button already
                            // holds, so no setLayoutParams call is needed there.
                            if (mapMyLocationButtonLayoutParamsReplace) {
                                mapMyLocationButtonLayoutParams =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.
                                                        WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.
                                                        WRAP_CONTENT);
                                mapMyLocationButton.setLayoutParams(
                                        mapMyLocationButtonLayoutParams);
                            }

                            // With a view found, the button lines up its right edge with that view
                            // and has no right margin; without one, it sits against the parent's
                            // right edge with a margin of 20.
                            View mapToolbar =
                                    mapZoomControlContainerParent.findViewById(2);
                            if (mapToolbar != null) {
                                mapMyLocationButtonLayoutParams.addRule(
                                        RelativeLayout.ALIGN_RIGHT,
                                        mapToolbar.getId());
                                mapMyLocationButtonLayoutParams.rightMargin = 0;
                            } else {
                                mapMyLocationButtonLayoutParams.addRule(
                                        RelativeLayout.ALIGN_PARENT_RIGHT);
                                mapMyLocationButtonLayoutParams.rightMargin = 20;
                            }
                            // Only the left padding is kept. Top, right and bottom are set to 0.
                            mapMyLocationButton.setPadding(mapMyLocationButton.
                                    getPaddingLeft(), 0, 0, 0);
                            // Added in both branches, so the button is always centred vertically
                            // in the parent.
                            mapMyLocationButtonLayoutParams.addRule(
                                    RelativeLayout.CENTER_VERTICAL);
                        }
                    }
                }
            }
            
            // Runs only after the layout changes, and also when the earlier lookups find nothing.
            updateStyle();
        }

        private void updateStyle() {
        }
        
        /**
         * setZoom(BoundingBox) uses this and getMapView to move the camera and to watch layout
         * from outside the subclass.
         */
        public GoogleMap getMapInstance() {
            return mapInstance;
        }


        public MapView getMapView() {
            return view;
        }

    }

    /**
     * Base marker edge in density-independent pixels, scaled by getSpecialMarkerSize.
     */
    private static final int SPECIAL_MARKER_SIZE = 32;

    /**
     * Created once in the constructor. Every delegating method below depends on it.
     */
    private Impl impl = null;

    @Override
    public void removeAllMapElements() {

    }

    @Override
    public void removeAllPaths() {

    }

    @Override
    public void updatePath(long path, com.codename1.googlemaps.MapPath mapPath) {

    }

    public InternalNativeMapsImpl() {
        impl = new Impl();
    }

    /**
     * Needs the base class to support maps and Google Play services to report SUCCESS for the
     * current activity.
     */
    @Override
    public boolean isSupported() {
        if (!impl.isSupported()) return false;
        return
                GoogleApiAvailability.getInstance() != null &&
                        GoogleApiAvailability.getInstance().
                                isGooglePlayServicesAvailable(
                                        AndroidNativeUtil.getActivity()
                                ) == ConnectionResult.SUCCESS;
    }

    @Override
    public void setMapType(int type) {
        impl.setMapType(type);
    }

    @Override
    public int getMapType() {
        return impl.getMapType();
    }

    @Override
    public int getMaxZoom() {
        return impl.getMaxZoom();
    }

    @Override
    public int getMinZoom() {
        return impl.getMinZoom();
    }

    /**
     * Converts the base size to device pixels. For example, densityDpi 480 gives 32 * 480 / 160 =
     * 96 pixels, and the float result is truncated to an int.
     */
    public static int getSpecialMarkerSize() {
        DisplayMetrics metrics = AndroidNativeUtil.getActivity().getResources().
                getDisplayMetrics();
        return (int)
                (
                        (float)SPECIAL_MARKER_SIZE *

                                ((float)metrics.densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Draws an icon at the default special marker size with no text.
     */
    private static BitmapDescriptor getMarkerIcon(int drawableResId) {
        return getMarkerIcon(drawableResId, getSpecialMarkerSize());
    }

    private static BitmapDescriptor getMarkerIcon(int drawableResId, int size) {
        return getMarkerIcon(drawableResId, size, "");
    }

    /**
     * Renders a vector drawable into a square ARGB bitmap of size by size pixels. It can also draw
     * a label centred horizontally in the top half. It returns null when the resource id is 0 (as
     * returned by getIdentifier for an unknown name) or when the drawable cannot be loaded, and
     * callers pass that null on to MarkerOptions.icon.
     */
    private static BitmapDescriptor getMarkerIcon(int drawableResId, int size,
                                                  String text) {
        if (drawableResId == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = VectorDrawableCompat.create(
                AndroidNativeUtil.getActivity().getResources(),
                drawableResId,
                null);
        if (drawable == null) return null;

        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        // Both null and empty text skip the label, so the plain icon is returned.
        if (text != null && !text.isEmpty()) {
            // The label box is half the icon's size. For a 144-pixel icon, the box is 72 pixels
            // and the first font size is 0.6 * 72 = 43.2.
            int textSize = (int)(0.5 * size);
            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.BLACK);
            paint.setTextSize(0.6f * textSize);

            Rect bounds = new Rect();
            // Reduces the font to fit it into the text image
            for (;;) {
                // Shrinks the font in steps of 0.5 until the text bounds fit in the textSize
                // square, or until the size drops below 5, which ends the loop even for text that
                // never fits.
                paint.getTextBounds(text, 0, text.length(), bounds);
                if (paint.getTextSize() < 5.0f ||
                        (bounds.width() <= textSize &&
                                bounds.height() <= textSize))
                    break;
                paint.setTextSize(paint.getTextSize() - 0.5f);
            }
            // Subtracting bounds.left and bounds.bottom lines up the measured glyph box rather
            // than the baseline origin. The y value centres the text inside the top textSize
            // pixels, which is the upper half of the icon.
            canvas.drawText(text,
                    size / 2f - bounds.width() / 2 - bounds.left,
                    textSize / 2f + bounds.height() / 2 - bounds.bottom,
                    paint);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public long addMarker(byte[] image, double lat, double lon, String id,
                          String text, boolean alternateImage) {
        return impl.addMarker(image, lat, lon, id, text, alternateImage);
    }

    /**
     * Chooses the icon and options by the marker's runtime class. The two app types pass ready
     * MarkerOptions to the base class, and any other marker uses the base class's default
     * handling.
     */
    @Override
    public long addMarker(MapMarker marker, boolean alternateImage) {
        if (marker instanceof OrderPointMapMarker) {
            OrderPointMapMarker markerOPM = (OrderPointMapMarker)marker;
            Activity activity = AndroidNativeUtil.getActivity();
            MarkerOptions markerOptions = new MarkerOptions();
            String iconName = "ic_place_map_new";
            // The drawable is looked up by name in the app package at runtime. A missing resource
            // gives id 0 and so a null icon.
            int iconId = activity.getResources().getIdentifier(
                    iconName,
                    "drawable",
                    activity.getPackageName());
            // Order points use an icon 1.5 times the special size and show the index plus one, so
            // index 0 is labelled "1". A null index draws no label.
            BitmapDescriptor iconBitmapDescriptor =
                    getMarkerIcon(iconId,
                            (int)(getSpecialMarkerSize() * 1.5),
                            markerOPM.index == null ? null :
                                    ("" + (markerOPM.index + 1)));
            markerOptions = markerOptions.icon(iconBitmapDescriptor);
            markerOptions = markerOptions.draggable(false);

            return impl.addMarker(
                    markerOptions,
                    marker,
                    alternateImage);
        }  else if (marker instanceof DriverMapMarker) {
            DriverMapMarker driverMapMarker = (DriverMapMarker)marker;
            Activity activity = AndroidNativeUtil.getActivity();
            MarkerOptions markerOptions = new MarkerOptions();
            String iconName = "ic_car_marker";
            int iconId = activity.getResources().getIdentifier(
                    iconName,
                    "drawable",
                    activity.getPackageName());
            // Driver markers use the default special size with no label.
            BitmapDescriptor iconBitmapDescriptor =
                    getMarkerIcon(iconId);
            markerOptions = markerOptions.icon(iconBitmapDescriptor);
            markerOptions = markerOptions.draggable(false);
            // Anchoring at the centre makes the icon rotate around the vehicle's position instead
            // of its bottom edge.
            markerOptions = markerOptions.anchor(0.5f, 0.5f);

            float direction = driverMapMarker.getDirection();
            // A NaN direction leaves the rotation unset. Otherwise the rotation is shifted by 90
            // degrees, so a direction of 90 gives 0 and a direction of 0 gives -90.
            if (!Float.isNaN(direction)) {
                markerOptions = markerOptions.rotation(direction - 90);
            }

            return impl.addMarker(
                    markerOptions,
                    marker,
                    alternateImage);
               } else {
                   return impl.addMarker(
                           marker,
                           alternateImage);
        }
    }

    @Override
    public void updateMarker(long marker, MapMarker markerData) {
        impl.updateMarker(marker, markerData);
    }

    @Override
    public long beginPath() {
        return impl.beginPath();
    }

    @Override
    public void addToPath(long internalPath, double lat, double lon) {
        impl.addToPath(internalPath, lat, lon);
    }

    @Override
    public long finishPath(long pathId) {
        return impl.finishPath(pathId);
    }

    @Override
    public long addPath(com.codename1.googlemaps.MapPath mapPath) {
        // The unqualified MapPath here is the app package's class. Only that type gets custom
        // polyline options, and other paths go to the base class's default addPath.
        if (mapPath instanceof MapPath) {
            MapPath orderPointMapPath = (MapPath)mapPath;
            PolylineOptions polylineOptions = new PolylineOptions();
            // Without a colour, the PolylineOptions default colour stays. The width is always 6.
            if (orderPointMapPath.color != null) {
                polylineOptions.color(orderPointMapPath.color);
            }
            polylineOptions.width(6.0f);

            return impl.addPath(
                    polylineOptions,
                    mapPath, 0L);
        } else {
            return impl.addPath(mapPath);
        }
    }
    
    @Override
    public void removeMapElement(long internalElement) {
        impl.removeMapElement(internalElement);
    }

    @Override
    public void removeAllMarkers() {
        impl.removeAllMarkers();
    }
    
    /**
     * Create the native map component and return a valid peer
     * @param maptype the map type
     * @see com.codename1.googlemaps.MapContainer#MAP_TYPE_HYBRID
     * @see com.codename1.googlemaps.MapContainer#MAP_TYPE_SATELLITE
     * @see com.codename1.googlemaps.MapContainer#MAP_TYPE_TERRAIN
     * @see com.codename1.googlemaps.MapContainer#MAP_TYPE_NORMAL
     * @return peer
     */
    @Override
    public PeerComponent createNativeMap(final int maptype) {
        View nativeMapView = impl.createNativeMap(maptype);
        // A null view from the base class becomes a null peer instead of a wrapped one.
        if (nativeMapView == null) return null;
        return PeerComponent.create(nativeMapView);
    }
    
    @Override
    public double getLatitude() {
        return impl.getLatitude();
    }

    @Override
    public double getLongitude() {
        return impl.getLongitude();
    }

    @Override
    public void setPosition(double latitude, double longitude) {
        impl.setPosition(latitude, longitude);
    }

    @Override
    public void setZoom(double latitude, double longitude, float zoom) {
        impl.setZoom(latitude, longitude, zoom);
    }

    /**
     * Fits the camera to the box with a margin of 1.5 times the special marker size, for example
     * 144 pixels at 480 dpi.
     */
    @Override
    public void setZoom(final BoundingBox bounds) {
        final Activity activity = AndroidNativeUtil.getActivity();
        // Camera and view calls are made on the Android UI thread, so callers on other threads
        // post the work here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int padding = (int)(getSpecialMarkerSize() * 1.5);
                // The builder gets only the south-west and north-east corners, which is enough to
                // span the whole box.
                LatLngBounds latLngBounds = new LatLngBounds.Builder().
                        include(new LatLng(bounds.getSouthWest().getLatitude(),
                                bounds.getSouthWest().getLongitude()))
                        .include(new LatLng(bounds.getNorthEast().getLatitude(),
                                bounds.getNorthEast().getLongitude()))
                        .build();
                try {
                    // newLatLngBounds with padding throws IllegalStateException when the map view
                    // has not been measured yet. That case is handled below by waiting for layout.
                    impl.getMapInstance().moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                    latLngBounds, padding));
                } catch (IllegalStateException ex) {
                    // A dead ViewTreeObserver cannot take listeners, so no retry is scheduled in
                    // that case.
                    if (impl.getMapView().getViewTreeObserver().isAlive()) {
                        /* The map view is not laid out yet, so the camera is
                        moved once the layout is done */
                        impl.getMapView().getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        boolean mapUpdated = false;
                                        try {
                                            int padding0 = padding;
                                            // Padding is dropped when the view is smaller than
                                            // twice the margin on either axis. For example, a
                                            // 200-pixel-wide view with a padding of 144 needs 288,
                                            // so the padding becomes 0.
                                            if (impl.getMapView().getWidth() < 2 * padding0
                                                    ||
                                                    impl.getMapView().getHeight() < 2 * padding0)
                                                padding0 = 0;

                                            impl.getMapInstance().moveCamera(
                                                    CameraUpdateFactory.newLatLngBounds(
                                                            latLngBounds, padding0));

                                            // Set only after moveCamera succeeds. Any exception
                                            // leaves it false, so the listener stays registered
                                            // and tries again on the next layout pass.
                                            mapUpdated = true;

                                            // Refreshes the peer's image so the Codename One side
                                            // shows the moved camera.
                                            impl.updatePeerImage();
                                        } catch (Exception ex) {
                                        }
                                        if (mapUpdated) {
                                            // Before API 16, the listener can only be removed with
                                            // the older method name, so the call depends on the
                                            // SDK level.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                impl.getMapView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                impl.getMapView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    }
                                }
                        );
                    }
                }
                // Runs right after the first attempt, whether or not it worked. The retry path
                // refreshes the image again after its own move.
                impl.updatePeerImage();
            }
        });
    }

    @Override
    public float getZoom() {
        return impl.getZoom();
    }

    @Override
    public void deinitialize() {
        impl.deinitialize();
    }

    @Override
    public void initialize() {
        impl.initialize();
    }

    @Override
    public void calcScreenPosition(double lat, double lon) {
        impl.calcScreenPosition(lat, lon);
    }

    @Override
    public int getScreenX() {
        return impl.getScreenX();
    }

    @Override
    public int getScreenY() {
        return impl.getScreenY();
    }

    @Override
    public void calcLatLongPosition(int x, int y) {
        impl.calcLatLongPosition(x, y);
    }

    @Override
    public double getScreenLat() {
        return impl.getScreenLat();
    }

    @Override
    public double getScreenLon() {
        return impl.getScreenLon();
    }

    @Override
    public void setShowMyLocation(boolean show) {
        impl.setShowMyLocation(show);
    }

    @Override
    public void setRotateGestureEnabled(boolean enabled) {
        impl.setRotateGestureEnabled(enabled);
    }

}
