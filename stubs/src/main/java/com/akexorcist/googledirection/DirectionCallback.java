/*
 * Stand-in for the Google Directions client (com.akexorcist:googledirectionlibrary 1.1.1), which
 * is not served and calls a Google web API that cannot be reached: receives a route answer.
 */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

/**
 * Called on the main looper with the answer of DirectionRequest.execute.
 */
public interface DirectionCallback {
    /**
     * An answer arrived; its status says whether it holds routes. rawBody is the answer's text,
     * null when answered locally.
     */
    void onDirectionSuccess(Direction direction, String rawBody);

    /**
     * No answer could be had.
     */
    void onDirectionFailure(Throwable t);
}
