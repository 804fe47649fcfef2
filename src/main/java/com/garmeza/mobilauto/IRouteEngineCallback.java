/*
 * Receives a route request's outcome along with the requestObject the caller passed in.
 */
package com.garmeza.mobilauto;

public interface IRouteEngineCallback {

	public void OnError(Object requestObject, Throwable t);
	public void OnSuccess(Object requestObject, Iterable<Iterable<Location>> routeLocations);

}
