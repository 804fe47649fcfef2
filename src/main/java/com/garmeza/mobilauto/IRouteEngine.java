/*
 * Computes a route through the given points and reports the outcome through an
 * IRouteEngineCallback.
 */
package com.garmeza.mobilauto;

public interface IRouteEngine {
	
	public boolean GetRoute(Iterable<Location> points, Object requestObject, IRouteEngineCallback callbackObject);

}
