package com.garmeza.mobilauto.location;

import com.garmeza.mobilauto.Location;

/**
 * getLastLocation() returns a copy of the last location, which later updates leave as it is.
 */
public interface ILocationManager {
	/**
	 * @return The last known location or null if the last location is invalid
	 * (Location.isValid() method returns false) or if no location was found
	 * yet.
	 */
	public abstract Location getLastLocation();
	
	
	/**
	 * Passes the last location to the callback. A valid cached location is delivered at once;
	 * otherwise it arrives later, possibly on another thread, and may be null. Returns false when
	 * the callback is null or no lookup could be started; the callback then gets null.
	 */
	public boolean getLastLocationAsync(ILastLocationCallback callback);
	
	/**
	 * Adds a location listener with the specified location request. If the
	 * location listener is already assigned, its location request is replaced.
	 * @param request The location request.
	 * @param listener The external location listener.
	 * @return true if the listener was added or its request changed, false
	 * otherwise.
	 */
	public boolean addListener(LocationRequest request, ILocationListener listener);
	

	/**
	 * Removes the specified location listener.
	 * @param listener The external location listener.
	 * @return true if the listener was found (ie removed) or false if not.
	 */
	public boolean removeListener(ILocationListener listener);

	/**
	 * Adds a location provider state listener.
	 * @param listener Location provider listener whose
	 * ILocationProviderStateListener.onLocationProviderStateChanged() callback
	 * is called when the provider state changes.
	 * @return False if the listener is null, true otherwise.
	 */
	public boolean addProviderStateListener(ILocationProviderStateListener listener);
	
	/**
	 * Removes a location provider listener.
	 * @param listener Location provider listener to remove.
	 * @return False if the listener is null or if the listener was not found
	 * (so calling this method with the listener passed to the
	 * addProviderStateListener() does not return false).
	 */
	public boolean removeProviderStateListener(ILocationProviderStateListener listener);
	
	/**
	 * Refreshes this location manager. It recalculates the location request
	 * from all the added listeners and applies it to the underlying native
	 * location manager.
	 * @return true if successful, false if unsuccessful.
	 */
	public boolean refresh();

	/**
	 * Stops this location manager. It removes all location listeners and
	 * provider state listeners and releases the underlying native location
	 * manager listener.
	 * @return true if successful (for now, always returns true).
	 */
	public boolean stop();
}
