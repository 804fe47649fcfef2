/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: the entry point of a request.
 */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionOriginRequest;

/**
 * Starts building a route request.
 */
public final class GoogleDirection {
    private GoogleDirection() {
    }

    /**
     * A request made with the web API key. The local answer needs no key; it is kept with the
     * request.
     */
    public static DirectionOriginRequest withServerKey(String serverKey) {
        return new DirectionOriginRequest(serverKey);
    }
}
