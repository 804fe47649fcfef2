/*
 * Provides one lazily created RouteEngine, a GoogleRouteEngine subclass, behind the IRouteEngine
 * interface.
 */
package com.garmeza.mobilauto;

public class RouteEngine extends GoogleRouteEngine {
    public static IRouteEngine getInstance() { if (instance == null) instance = new RouteEngine(); return instance; };
    private static IRouteEngine instance = null;
}
