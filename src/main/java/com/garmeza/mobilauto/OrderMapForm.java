/*
 * Shows one order on a map: a numbered marker for each route point, a car marker at the last known
 * fix turned to its heading, and a camera fitted around all of them. Each call to show builds a
 * new map and asks the route engine for a route, passing that map as the request object. When the
 * route arrives, OnSuccess draws it on the main thread only if that map is still the one on
 * screen; an error is just logged.
 */
package com.garmeza.mobilauto;

import com.codename1.googlemaps.MapContainer;
import com.codename1.maps.BoundingBox;
import com.codename1.maps.Coord;
import com.codename1.ui.layouts.BorderLayout;

import java.util.Vector;

/**
 * The order's map (OrderForm.MAP): one numbered marker per route point, the driver's car at the
 * last fix turned to its direction, the route through the points from the route engine, and the
 * camera fitted to the points and the car. Each show makes a new map.
 */
public class OrderMapForm extends BackForm implements IRouteEngineCallback {

    /**
     * One form is shared by every order; getInstance creates it on first use.
     */
    protected static OrderMapForm instance = null;

    /**
     * The map shown; a route that arrives for an earlier one is dropped.
     */
    protected MapContainer map = null;

    public OrderMapForm() {
        super("ORDER_FORM_MAP");
        setLayout(new BorderLayout());
        setScrollable(false);
    }

    public static OrderMapForm getInstance() {
        if (instance == null) {
            instance = new OrderMapForm();
        }
        return instance;
    }

    public void show(OrderData orderData) {
        // The old map is removed, so an earlier map's route callback no longer matches map and is
        // dropped.
        removeAll();
        map = new MapContainer();
        addComponent(BorderLayout.CENTER, map);

        // The bounds start at the extreme values so that the first location shown sets all four of
        // them.
        double south = Double.MAX_VALUE, west = Double.MAX_VALUE, north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;
        Vector<Location> shown = new Vector<Location>();
        Vector<OrderPoint> points = orderData.getOrderPointVector();
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                OrderPointMapMarker marker = new OrderPointMapMarker();
                // Markers are numbered from 0 in route order.
                marker.index = Integer.valueOf(i);
                marker.latitude = points.elementAt(i).getLatitude();
                marker.longitude = points.elementAt(i).getLongitude();
                map.addMarker(marker);
                // Route points are collected as Location values alongside the car's fix, so one
                // loop below can bound both.
                shown.add(points.elementAt(i));
            }
        }
        Location fix = Application.getLocationManager().getLastLocation();
        if (fix != null) {
            DriverMapMarker car = new DriverMapMarker();
            car.latitude = fix.getLatitude();
            car.longitude = fix.getLongitude();
            car.setDirection(fix.getDirection());
            map.addMarker(car);
            shown.add(fix);
        }
        for (Location location : shown) {
            south = Math.min(south, location.getLatitude());
            north = Math.max(north, location.getLatitude());
            west = Math.min(west, location.getLongitude());
            east = Math.max(east, location.getLongitude());
        }
        // With no points and no fix the bounds keep their starting extremes, so zooming is skipped
        // and the map keeps its default view.
        if (!shown.isEmpty()) {
            map.setZoom(new BoundingBox(new Coord(south, west), new Coord(north, east)));
        }

        // The route engine gets a copy of the points, or null when the order has none, along with
        // the new map as the token that OnSuccess checks.
        RouteEngine.getInstance().GetRoute(points == null ? null : new Vector<Location>(points), map, this);
        show();
    }

    /**
     * The route's legs, joined into one line, on the map they were asked for.
     */
    public void OnSuccess(final Object requestObject, final Iterable<Iterable<Location>> routeLocations) {
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A route for a map that has since been replaced, or an empty result, changes
                // nothing.
                if ((requestObject != map) || (routeLocations == null))
                    return;
                MapPath path = new MapPath();
                // All legs go into one path, so the end of one leg is joined straight to the start
                // of the next.
                for (Iterable<Location> leg : routeLocations) {
                    for (Location location : leg) {
                        path.points.add(new Coord(location.getLatitude(), location.getLongitude()));
                    }
                }
                map.addPath(path);
            }
        });
    }

    /**
     * No route (fewer than two points, or the service failed): the markers stay without a line.
     */
    public void OnError(Object requestObject, Throwable t) {
        // Nothing on the map changes on an error.
        Utilities.log("OrderMapForm.OnError():" + t.getMessage());
    }
}
