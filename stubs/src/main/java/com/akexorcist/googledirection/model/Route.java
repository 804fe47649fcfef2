/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: one route of an answer.
 */
package com.akexorcist.googledirection.model;

import java.util.List;

/**
 * A route: one leg per pair of consecutive request points.
 */
public class Route {
    private final List<Leg> legList;

    public Route(List<Leg> legList) {
        this.legList = legList;
    }

    public List<Leg> getLegList() {
        return legList;
    }
}
