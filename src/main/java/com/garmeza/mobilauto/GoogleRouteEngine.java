/*
 * Implements IRouteEngine with the Google Directions web service through the GoogleDirection
 * library. GetRoute turns the points into an origin, waypoints and a destination, sends one
 * driving request with the app's web API key, and returns at once. The anonymous DirectionCallback
 * later turns the reply into one list of Locations per route leg. It hands that list, or an error,
 * to the caller's IRouteEngineCallback together with the unchanged requestObject.
 */
package com.garmeza.mobilauto;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.RoutePolyline;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.request.DirectionDestinationRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GoogleRouteEngine implements IRouteEngine {

	@Override
	public boolean GetRoute(Iterable<Location> points, final Object requestObject, final IRouteEngineCallback callbackObject) {
		// Needs at least two points: the block reads one point and checks for a second without
		// walking the rest.
		boolean result = false;
		{
			Iterator<Location> iterator;
			if(points != null && (iterator = points.iterator()).hasNext()) {
				iterator.next();
				result = iterator.hasNext();
			}
		}
		if(!result) {
			if(callbackObject != null)
				callbackObject.OnError(requestObject, new Throwable("incorrect points"));
			return false;
		}

		LatLng origin = null;
		LatLng destination = null;
		Vector<LatLng> waypoints = null;
		boolean first = true;
		// The iterable is walked a second time, so it must allow more than one iteration. For
		// points A, B, C, D the origin is A, the waypoints are B and C, and the destination is D;
		// with two points the waypoint list stays null and none are sent.
		Iterator<Location> iterator = points.iterator();
		while(iterator.hasNext()) {
			Location location = iterator.next();
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			if(first) {
				origin = latLng;
				first = !first;
			} else if(iterator.hasNext()) {
				if(waypoints == null)
					waypoints = new Vector<>();
				waypoints.add(latLng);
			} else {
				destination = latLng;
			}
		}

		// Waypoints keep their given order because optimizeWaypoints is false, and only one route
		// is requested.
		DirectionDestinationRequest request = GoogleDirection
				.withServerKey(Application.getInstance().getGoogleMapsWebApiKey())
				.from(origin);
		(waypoints != null ? request.and(waypoints) : request)
				.to(destination)
				.optimizeWaypoints(false)
				.alternativeRoute(false)
				.transportMode("driving")
				.unit("metric")
				.execute(new DirectionCallback() {
				@Override
				public void onDirectionSuccess(Direction direction, String rawBody) {
					if(direction.isOK()) {
						Vector<Iterable<Location>> result = null;
						List<Route> routeList = direction.getRouteList();
						if(routeList != null) {
							// only the first route that has legs is used, one location list per leg
							for(Route route : routeList) {
								List<Leg> legList = route.getLegList();
								if(legList == null)
									continue;
								for(Leg leg : legList) {
									Vector<Location> legLocations;
									legLocations = null;
									List<Step> stepList = leg.getStepList();
									if(stepList == null)
										continue;
									for(Step step : stepList) {
										RoutePolyline polyline = step.getPolyline();
										if(polyline == null)
											continue;
										List<LatLng> pointList = polyline.getPointList();
										if(pointList == null)
											continue;
										for(LatLng latLng : pointList) {
											// A leg's list is created on its first point, so legs
											// with no points add no list. When the reply has no
											// points at all, result stays null and OnSuccess
											// receives null.
											if(legLocations == null) {
												if(result == null)
													result = new Vector<>();
												result.add(new Vector<Location>());
												legLocations = (Vector<Location>)result.lastElement();
											}
											Location location = new Location();
											location.setLatitude(latLng.latitude);
											location.setLongitude(latLng.longitude);
											legLocations.add(location);
										}
									}
								}
								break;
							}
						}
						if(callbackObject != null)
							callbackObject.OnSuccess(requestObject, result);
					} else if(callbackObject != null) {
						// An OVER_QUERY_LIMIT status gets its own exception type, so callers can
						// tell a quota refusal from other failures.
						switch(direction.getStatus()) {
						case "OVER_QUERY_LIMIT":
							callbackObject.OnError(requestObject, new OverQueryLimitException());
							break;
						default:
							callbackObject.OnError(requestObject, new Throwable("API returned error: " + direction.getErrorMessage()));
							break;
						}
					}
				}

				@Override
				public void onDirectionFailure(Throwable t) {
					if(callbackObject != null)
						callbackObject.OnError(requestObject, t);
				}
			});
		// true means the request was sent, not that a route was found.
		return true;
	}

	public class OverQueryLimitException extends Throwable {
	}
	
	public class OverDailyLimitException extends Throwable {
	}
}
