/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: a marker on the map, drawn by the map's view.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;

/**
 * A marker made by GoogleMap.addMarker.
 */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View view;

    /**
     * Made by GoogleMap: the marker is kept in owner and drawn on view.
     */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        // This writes into the MarkerOptions given to addMarker, so markers built from one options
        // object move together. In the SDK, each marker keeps its own state.
        options.position = position;
        view.postInvalidate();
    }

    public String getTitle() {
        return options.title;
    }

    public void setTitle(String title) {
        options.title = title;
    }

    /**
     * Takes the marker off the map.
     */
    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    /**
     * Draws the icon, rotated around its anchor, or a red pin when there is no icon.
     */
    public void draw(Canvas canvas, Projection projection) {
        Point p = projection.toScreenLocation(options.position);
        if (options.icon != null && options.icon.bitmap != null) {
            int w = options.icon.bitmap.getWidth();
            int h = options.icon.bitmap.getHeight();
            canvas.save();
            canvas.rotate(options.rotation, p.x, p.y);
            canvas.drawBitmap(options.icon.bitmap, p.x - options.anchorU * w,
                    p.y - options.anchorV * h, null);
            canvas.restore();
        } else {
            float r = 8 * view.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y - 2 * r, r, paint);
            paint.setStrokeWidth(r / 3);
            canvas.drawLine(p.x, p.y - 2 * r, p.x, p.y, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y - 2 * r, r / 3, paint);
        }
    }
}
