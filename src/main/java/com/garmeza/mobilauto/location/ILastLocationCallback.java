package com.garmeza.mobilauto.location;

import com.garmeza.mobilauto.Location;

/**
 * The callback interface that is called when the last location is returned. It
 * may be null if no last location is available (that is, if no location was 
 * found yet). 
 */

public interface ILastLocationCallback {
	/**
	 * Method called when the last location is returned.
	 * @param lastLocation Last location or null if there is no last location
	 * available yet (that is, if no location was found yet).
	 */
	void onLastLocation(Location lastLocation);
}
