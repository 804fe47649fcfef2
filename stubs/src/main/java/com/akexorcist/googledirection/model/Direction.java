/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: a route answer.
 */
package com.akexorcist.googledirection.model;

import java.util.List;

/**
 * The answer's status, error text and routes.
 */
public class Direction {
    public static final String STATUS_OK = "OK";
    public static final String STATUS_INVALID_REQUEST = "INVALID_REQUEST";

    private final String status;
    private final String errorMessage;
    private final List<Route> routeList;

    public Direction(String status, String errorMessage, List<Route> routeList) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.routeList = routeList;
    }

    /**
     * True when the status is "OK".
     */
    public boolean isOK() {
        return STATUS_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The routes; null when the status is not "OK".
     */
    public List<Route> getRouteList() {
        return routeList;
    }
}
