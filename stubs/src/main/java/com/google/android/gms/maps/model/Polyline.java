/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), a renderer backed by Google
 * Play services, which cannot run here: a line on the map, drawn by the map's view.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * A line made by GoogleMap.addPolyline.
 */
public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final View view;

    /**
     * Made by GoogleMap: the line is kept in owner and drawn on view.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    /**
     * A copy of the line's points.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(options.points);
    }

    /**
     * Takes the line off the map.
     */
    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    /**
     * Draws the line through its points.
     */
    public void draw(Canvas canvas, Projection projection) {
        Path path = new Path();
        boolean first = true;
        for (LatLng point : options.points) {
            Point p = projection.toScreenLocation(point);
            if (first)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
            first = false;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Caps and joins are round here. The SDK draws butt caps and mitered joints by default.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(options.color);
        paint.setStrokeWidth(options.width);
        canvas.drawPath(path, paint);
    }
}
