package com.garmeza.mobilauto.location;

import com.garmeza.mobilauto.Location;

/**
 * LocationManager wraps each listener and keys it by this name, so two listeners that share a name
 * end up sharing one map entry.
 */
public interface ILocationListener {
	
	/**
	 * Returns the unique name of the location listener. This name must be unique
	 * among all the location listeners and cannot be null or an empty string.
	 * The name is used, among other things, to compare location listeners.
	 * @return String containing the unique name of the location listener.
	 */
	public abstract String getLocationListenerName();
	
	/**
	 * This method is called when a new location is available.
	 * @param location Location object containing the location info.
	 */
	public abstract void onLocationUpdated(Location location);

}
