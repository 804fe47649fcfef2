/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached. It answers from the given
 * points only: one leg per consecutive pair, each a straight line.
 */
package com.akexorcist.googledirection.request;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.RoutePolyline;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A complete request. The options are kept with it; a straight-line answer is the same for
 * every mode, unit and order setting, as the waypoints are never reordered.
 */
public class DirectionRequest {
    private final String serverKey;
    private final List<LatLng> points;
    private boolean optimizeWaypoints;
    private boolean alternativeRoute;
    private String transportMode;
    private String unit;

    DirectionRequest(String serverKey, List<LatLng> points) {
        this.serverKey = serverKey;
        this.points = points;
    }

    public DirectionRequest optimizeWaypoints(boolean optimizeWaypoints) {
        this.optimizeWaypoints = optimizeWaypoints;
        return this;
    }

    /**
     * Only one route is ever built here, so passing true changes nothing; the Directions web
     * service may return several routes when alternatives are asked for.
     */
    public DirectionRequest alternativeRoute(boolean alternativeRoute) {
        this.alternativeRoute = alternativeRoute;
        return this;
    }

    public DirectionRequest transportMode(String transportMode) {
        this.transportMode = transportMode;
        return this;
    }

    public DirectionRequest unit(String unit) {
        this.unit = unit;
        return this;
    }

    /**
     * Answers on the main looper: status "OK" with one route, or "INVALID_REQUEST" when the
     * origin or destination is missing.
     */
    public void execute(final DirectionCallback callback) {
        final Direction direction = answer();
        // This stub never calls onDirectionFailure, while the library reports network errors
        // there; the key is never checked either, so there is no REQUEST_DENIED status here.
        new Handler(Looper.getMainLooper()).post(() -> callback.onDirectionSuccess(direction, null));
    }

    /**
     * One leg per consecutive pair of points, each with one step whose line is the pair.
     */
    private Direction answer() {
        if (points.contains(null))
            return new Direction(Direction.STATUS_INVALID_REQUEST,
                    "origin and destination are required", null);
        Vector<Leg> legs = new Vector<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng from = points.get(i);
            LatLng to = points.get(i + 1);
            legs.add(new Leg(distance(from, to),
                    Arrays.asList(new Step(new RoutePolyline(Arrays.asList(from, to))))));
        }
        Vector<Route> routes = new Vector<>();
        routes.add(new Route(legs));
        return new Direction(Direction.STATUS_OK, null, routes);
    }

    /**
     * Great-circle distance in metres.
     */
    private static long distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(2 * 6371000.0 * Math.asin(Math.sqrt(h)));
    }
}
