/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: the part of a route between
 * two consecutive request points.
 */
package com.akexorcist.googledirection.model;

import java.util.List;

/**
 * A leg's length and steps.
 */
public class Leg {
    private final long distance;
    private final List<Step> stepList;

    public Leg(long distance, List<Step> stepList) {
        this.distance = distance;
        this.stepList = stepList;
    }

    /**
     * Length in metres.
     */
    public long getDistance() {
        return distance;
    }

    public List<Step> getStepList() {
        return stepList;
    }
}
