package com.garmeza.mobilauto.location;

import android.content.Context;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Looper;

import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.location.LocationListener;
import com.garmeza.mobilauto.Application;
import com.garmeza.mobilauto.Comparator;
import com.garmeza.mobilauto.Location;
import com.garmeza.mobilauto.PlatformUtilities;
import com.garmeza.mobilauto.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Merges all listener requests into one request for the Codename One location manager and reports
 * Android GPS status changes. The GPS status listener stays registered while a location listener
 * is set or any provider state listener exists. Methods ending in Safe expect the caller to hold
 * the listenerMap lock.
 */
public class LocationManager implements ILocationManager, LocationListener, GpsStatus.Listener {
	
	/**
	 * Provider name passed to the provider state listeners when the GPS state
	 * changes.
	 */
	public static final String GPS_PROVIDER = "gps";
	
	/**
	 * Used as the listenerMap key. hashCode() and equals() go by the parent's name, but
	 * findLocationListenerSafe() matches by the parent's identity.
	 */
	private class LocalLocationListener implements ILocationListener {
		private ILocationListener parentListener = null; 
		private long datetime = 0;

		/**
		 * Creates a local location listener to encapsulate the location listeners
		 * added by the calling abilities or themselves. Those listeners are
		 * encapsulated in order to keep track of the last time when they were
		 * notified.
		 * @param parentListener The location listener added used by abilities.
		 */
		private LocalLocationListener(ILocationListener parentListener) {
			this.parentListener = parentListener;
		}

		/**
		 * Returns true if the specified location listener is used as the parent
		 * location listener of this local listener.
		 */
		private boolean isParentLocationListener(ILocationListener listener) {
			// Compares identity, not name, so only the exact object that was passed to
			// addListener() is found.
			return listener != null && parentListener == listener; 
		}

		/**
		 * Returns the name of the parent location listener, or null if there is
		 * no parent location listener.
		 */
		@Override
		public String getLocationListenerName() {
			return parentListener == null ? null : parentListener.getLocationListenerName();
		}
		
		/**
		 * Forwards the new location to the parent location listener.
		 * @param location Location object containing the location info.
		 */
		@Override
		public void onLocationUpdated(Location location) {
			if (parentListener != null) parentListener.onLocationUpdated(location);
		}

		/**
		 * @return The datetime (returned by Utilities.getNowDateLong()) when the 
		 * listener was notified the last time. Returns 0 if never.
		 * This datetime is used by the locationUpdated() method to only call
		 * onLocationUpdated() method for this listener when enough time has passed.
		 */
		private long getLastDatetime() {
			return datetime;
		}

		/**
		 * Sets the datetime (returned by Utilities.getNowDateLong()) when the 
		 * listener was notified the last time.
		 * @param datetime Datetime returned by the Utilities.getNowDateLong() method.
		 */
		private void setLastDatetime(long datetime) {
			this.datetime = datetime;
		}

		/**
		 * Returns the hash code of the inner parent location listener name (if it
		 * is not empty), or super.hashCode() otherwise.
		 */
		@Override
		public int hashCode() {
			String listenerName = getLocationListenerName();
			// Kept consistent with equals(), which also compares by name.
			return Utilities.isStringEmpty(listenerName, false) ? super.hashCode() : listenerName.hashCode();
		}
		
		/**
		 * Returns true if the passed object is a local location listener whose
		 * name equals the name of this one, or a String whose value equals the
		 * name of this local location listener. Falls back to super.equals()
		 * for any other object.
		 * @param o Object to compare with this local location listener (can be null).
		 * @return true if both objects are equal, or false otherwise.
		 */
		@Override
		public boolean equals(Object o) {
			// A wrapper whose parent name is empty never equals another wrapper, not even one with
			// the same parent.
			if (o instanceof LocalLocationListener) return equals(((LocalLocationListener)o).getLocationListenerName());
			else if (o instanceof String) {
				String listenerName = getLocationListenerName();
				return !Utilities.isStringEmpty(listenerName, false) && Comparator.compare(listenerName, (String)o) == Comparator.RESULT_EQUAL;
			} 
			else return super.equals(o);
		}
	}
	
	/**
	 * Location listener map containing the listener that are notified when the
	 * location is updated.
	 * Key is a LocalLocationListener object wrapping the actual location listener,
	 * value is the location request for each location listener.
	 * Objects are added and removed with the addListener() and removeListener()
	 * methods.
	 */
	private final HashMap<LocalLocationListener, LocationRequest> listenerMap = new HashMap<LocalLocationListener, LocationRequest>();
	
	/**
	 * Boolean flag that indicates whether this is the listener set in the
	 * underlying framework location manager.
	 * It is set and reset with the refreshListener() method.
	 */
	private boolean isListenerSet = false;
	
	/**
	 * Vector of location provider state listeners.
	 */
	private final Vector<ILocationProviderStateListener> providerStateListenerVector = new Vector<ILocationProviderStateListener>();
	
	/**
	 * Last location available.
	 * It is updated every time that a new location is received.
	 */
	private final Location lastLocation = new Location();
	
	/**
	 * GPS status. Updated when the onGpsStatusChanged() method is called.
	 * Set to GpsStatus.GPS_EVENT_STOPPED at the creation of the location manager.
	 */
	private int gpsStatus = GpsStatus.GPS_EVENT_STOPPED;

	private boolean isGpsStatusListenerAdded = false;
	
	/**
	 * Calculates the location request to set in the underlying native location
	 * manager from all the non passive location requests:
	 *   - The priority is the highest priority (lowest value) of all requests.
	 *   - The interval is the lowest interval of all requests. If the second
	 *     lowest interval is less than twice the lowest interval, the lowest
	 *     interval is reduced to 3/4 of it.
	 * Returns null if there is no non passive location request.
	 */
	private LocationRequest refreshListenerSafe() {
		// A priority of -1 and intervals of 0 mean "not set yet". They stay that way when every
		// request is passive or null, which makes the result null.
		int priority = -1;
		long secondLowestInterval = 0;
		long lowestInterval = 0;

		// Iterate all the listeners to find the lowest and second lowest
		// intervals
		for (Map.Entry<LocalLocationListener, LocationRequest> entry : listenerMap.entrySet()) {
			LocationRequest req = entry.getValue();
			if (req != null && !req.isPassive()) {
				// A lower value wins, so PRIORITY_HIGH_ACCUARCY (0) beats the others.
				if (priority < 0 || priority > req.getPriority()) priority = req.getPriority();
				
				// A new lowest pushes the old one down into secondLowestInterval. A tie counts as the
				// second lowest: 5000 and 5000 set both to 5000.
				if (lowestInterval > 0 && lowestInterval <= req.getInterval()) {
					if (!(secondLowestInterval > 0 && secondLowestInterval <= req.getInterval())) {
						secondLowestInterval = req.getInterval();
					}
				} else {
					if (lowestInterval > 0) secondLowestInterval = lowestInterval;
					lowestInterval = req.getInterval();
				}
			}
		}
		
		LocationRequest resultRequest = null;
		if (priority >= 0) {
			// When the two lowest intervals are close, lower the interval so
			// that updates are not rejected as too close to the previous one
			if (secondLowestInterval > 0 && secondLowestInterval / 2 < lowestInterval) {
				lowestInterval = (long) (lowestInterval * 0.75);
			}
			resultRequest = new LocationRequest(priority, lowestInterval);
		}
		
		return resultRequest;
	}

	private void refreshListener(LocationRequest resultRequest) {
		com.codename1.location.LocationManager locationManager = null;
		// This check runs on every refresh. When the status is not 0, locationManager stays null
		// and only the flags and the GPS status listener are updated.
		if (PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, false) != Application.ABILITY_ENABLED_STATUS_ENABLED) {
			// if mobilauto location ability not enabled, report the GPS as
			// stopped and do not use the native location manager
			onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		} else {
			locationManager = com.codename1.location.LocationManager.getLocationManager();
		}
		if (resultRequest == null) {
			// Removes the last location listener set in the framework native
			// location manager, if it was actually called.
			if (isListenerSet) {
				// isListenerSet is cleared even when the native manager was not reached, so the
				// next non-null request sets the listener again.
				if (locationManager != null) locationManager.setLocationListener(null);
				isListenerSet = false;
				
				// Refresh the gps status listener in the underlying native location
				// manager if set up, and nor location listener neither location 
				// provider listener added 
				if (isGpsStatusListenerAdded && isProviderStateListenerVectorEmpty()) updateGpsStatusListener(false);
			}
		} else {
			// sets this location manager as listener in the framework native
			// location manager
			if (locationManager != null) locationManager.setLocationListener(this, resultRequest);
			// Set even when locationManager is null. The provider state add and remove methods
			// read this flag to decide on the GPS status listener.
			isListenerSet = true;
			
			// Refresh the gps status listener in the underlying native location
			// manager if nor location listener neither location provider listener
			// were added 
			if (!isGpsStatusListenerAdded && isProviderStateListenerVectorEmpty()) updateGpsStatusListener(true);
		}
	}

	/**
	 * The native refresh runs after the listenerMap lock is released, and only when the stored
	 * request actually changed.
	 */
	private boolean updateListener(LocationRequest request, ILocationListener listener) {
		if (listener == null) return false;
		
		// Case location request is null or both the interval and the priority
		// are invalid, consider this is a remove instead of an add
		if (request == null || (request.getInterval() <= 0 && request.getPriority() < 0)) {
			return removeListener(listener);
		}
		
		LocationRequest resultRequest = null;
		boolean res = false;
		
		// Add the listener to the listener map, after wrapping the
		// external location listener in an internal location listener instance
		// that stores the datetime the listener was last notified.
		synchronized (listenerMap) {
			LocalLocationListener localListener = findLocationListenerSafe(listener);
			
			// An equal request (same priority, interval, sendAll and passive flag) changes nothing,
			// so the method returns false.
			LocationRequest previousRequest = (localListener == null ? null : listenerMap.get(localListener));
			if (previousRequest == null || !previousRequest.equals(request)) {
				// Reusing the existing wrapper keeps its last notification time across request
				// changes.
				listenerMap.put(localListener == null ? new LocalLocationListener(listener) : localListener, request);
				
				// Refresh the listener in the underlying native location manager
				resultRequest = refreshListenerSafe();
				res = true;
			}
		}
		if (res) refreshListener(resultRequest);
		return res;
	}

	
	/**
	 * Finds a listener in the listener map whose parent listener is the specified
	 * location listener. Returns the found local location listener, or null is not
	 * found or the specified location listener is null. 
	 * @param listener Location listener to find in the internal location listener list.
	 * @return The internal local location listener in the internal location listener list
	 * that has the specified location listener as its parent location listener.
	 */
	private LocalLocationListener findLocationListenerSafe(ILocationListener listener) {
		if (listener == null) return null;
		
		// A linear scan is used because lookup is by parent identity, not by the name-based key
		// equality.
		for (LocalLocationListener localListener : listenerMap.keySet()) {
			if (localListener != null && localListener.isParentLocationListener(listener)) return localListener;
		}
		return null;
	}
	
	@Override
	public boolean addListener(LocationRequest request, ILocationListener listener) {
		return updateListener(request, listener);
	}
	
	@Override
	public boolean removeListener(ILocationListener listener) {
		if (listener == null) return false;
		
		LocationRequest resultRequest = null;
		boolean res = false;
		synchronized (listenerMap) {
			// For an unknown listener, findLocationListenerSafe() returns null and
			// removeListenerSafe() turns that into false.
			if (removeListenerSafe(findLocationListenerSafe(listener))) {
				res = true;
				
				// Refresh the listener in the underlying native location manager
				resultRequest = refreshListenerSafe();
			}
		}
		if (res) refreshListener(resultRequest);
		return res;
	}
	
	private boolean removeListenerSafe(LocalLocationListener listener) {
		if (listener == null) return false;
		// Remove the local listener from the listener map
		return listenerMap.remove(listener) != null;
	}
	
	/**
	 * Converts an external framework location object to the mobilauto-specific
	 * location object. If the external framework location is null, returns null.
	 * @param externalLocation External framework location object to convert.
	 * @return Converted mobilauto-specific location object or null if the 
	 * external framework location is null.
	 */
	private static Location locationConvert(com.codename1.location.Location externalLocation) {
		return externalLocation == null ? null : new Location(externalLocation);
	}
	
	@Override
	public void locationUpdated(com.codename1.location.Location externalLocation) {
		// Convert the passed external location object to the mobilauto-specific
		// location object
		Location location = locationConvert(externalLocation);
		// A null framework location is dropped without touching the listeners or the last
		// location.
		if (location == null) return;
		
		// Callbacks run on this thread while listenerMap is locked. They are called from a copy of
		// the map, so a callback may add or remove a listener. lastLocation is updated only after
		// all callbacks have run, so getLastLocation() inside a callback still returns the
		// previous location.
		synchronized (listenerMap) {
			// Iterate on each external location listeners 
			for (Map.Entry<LocalLocationListener, LocationRequest> entry : new HashMap<LocalLocationListener, LocationRequest>(listenerMap).entrySet()) {
				// Call the external location listener if conditions for the
				// location manager and this external location listener are met
				LocalLocationListener localLocationListener = entry.getKey();
				if (localLocationListener == null) continue;
				LocationRequest locationRequest = entry.getValue();
				if (locationRequest == null) continue;
				if (checkListenerLocationSafe(localLocationListener, location, locationRequest)) localLocationListener.onLocationUpdated(location);
			}
		}
		
		// Sets the last location with the new converted mobilauto-specific location
		// object calculated from the external location object.
		setLastLocation(location);
	}
	
	@Override
	public boolean addProviderStateListener(ILocationProviderStateListener listener) {
		if (listener == null) return false;
		boolean wasVectorEmpty = true;
		synchronized (providerStateListenerVector) {
			// Emptiness is read before the add, so only the first provider state listener can
			// trigger registration of the GPS status listener.
			wasVectorEmpty = providerStateListenerVector.isEmpty();
			Utilities.log("PTNPNH:LocationManager.addProviderStateListener(listener=" + listener.getLocationProviderStateListenerName() + "):wasVectorEmpty=" + wasVectorEmpty);
			providerStateListenerVector.add(listener);
		}
		
		// Refresh the gps status listener (added to - or removed from - the underlying 
		// native location manager) if:
		//    * must be set to the underlying native location manager (ie GPS state listener
		//      not already set).
		//    * is the first provider state listener (ie listener vector was empty)
		//    * no location listener added
		if (!isGpsStatusListenerAdded && wasVectorEmpty && !isListenerSet) {
			updateGpsStatusListener(true);
		}
		
		return true;
	}
	
	@Override
	public boolean removeProviderStateListener(ILocationProviderStateListener listener) {
		if (listener == null) return false;
		boolean isVectorEmpty = false;
		synchronized (providerStateListenerVector) {
			// Vector.remove() matches with the listener's equals(), not by its name.
			if (providerStateListenerVector.remove(listener)) {
				isVectorEmpty = providerStateListenerVector.isEmpty();
				Utilities.log("PTNPNH:LocationManager.removeProviderStateListener(listener=" + listener.getLocationProviderStateListenerName() + "):isVectorEmpty=" + isVectorEmpty);
			} else return false;
		}
		// If no state listeners left (isVectorEmpty) and no location listener
		// added (isListenerSet) and GPS status listener must be removed from
		// the underlying native location manager (isGpsStatusListenerAdded), 
		// remove GPS status listener from the underlying native location manager
		if (isGpsStatusListenerAdded && isVectorEmpty && !isListenerSet) 
			updateGpsStatusListener(false);
		return true;
	}
	
	/**
	 * Returns whether the provider state listener vector is empty.
	 * @return True if the provider state listener vector is empty, false if not.
	 */
	private boolean isProviderStateListenerVectorEmpty() {
		synchronized (providerStateListenerVector) {
			return providerStateListenerVector.isEmpty();
		}
	}
	
	/**
	 * Returns true if the location can be notified to the specified listener,
	 * that is, either the send all flag is set, or the last datetime is not set,
	 * or enough time has passed since the last notification. The last datetime
	 * of the listener is updated when true is returned.
	 * @param callbackListener LocalLocationListener to test.
	 * @param locationUpdated Location to test.
	 * @param locationRequest LocationRequest to test.
	 * @return True if the location can be notified to the specified listener.
	 */
	private boolean checkListenerLocationSafe(LocalLocationListener callbackListener, Location locationUpdated, LocationRequest locationRequest) {
		// If any argument is null, the listener is not notified.
		if (callbackListener == null || locationUpdated == null || locationRequest == null) return false;
		// The same timestamp is stored as the last notification time whenever true is returned.
		long callbackDatetime = Utilities.getNowDateLong();

		// check sendAll flag
		if (locationRequest.isSendAll()) {
			// send all the updates, update only the last datetime
			callbackListener.setLastDatetime(callbackDatetime);
			return true;
		}

		// calculates a margin (1/5 of the interval, at least 250 ms) to accept
		// an update that comes a bit earlier than the requested interval
		long callbackRequestInterval = locationRequest.getInterval();
		// Example: an interval of 5000 gives a margin of 1000, so an update passes once 4000 ms
		// have elapsed. An interval of 1000 gives 200, raised to 250, so 750 ms are enough.
		long callbackRequestIntervalTestMax = callbackRequestInterval;
		if (callbackRequestIntervalTestMax > 0) {
			callbackRequestIntervalTestMax /= 5;
			if (callbackRequestIntervalTestMax < 250)
				callbackRequestIntervalTestMax = 250;
		}
		
		// && binds tighter than ||. A non-positive interval always rejects. Otherwise a listener
		// that was never notified (last datetime 0) always passes.
		if (callbackRequestIntervalTestMax <= 0 || callbackListener.getLastDatetime() > 0 && (callbackDatetime - callbackListener.getLastDatetime() - locationRequest.getInterval()) < -callbackRequestIntervalTestMax) {
			return false;
		}

		callbackListener.setLastDatetime(callbackDatetime);
		return true;
	}

	@Override
	public Location getLastLocation() {
		synchronized (lastLocation) {
			// Returns a copy, so later setLastLocation() calls do not change it under the caller.
			return (lastLocation.isValid() ? new Location(lastLocation) : null);
		}		
	}

	@Override
	public boolean getLastLocationAsync(final ILastLocationCallback finalCallback) {
		if (finalCallback == null) return false;
		synchronized (lastLocation) {
			// A valid cached location is delivered synchronously, while the lastLocation lock is
			// held.
			if (lastLocation.isValid()) {
				finalCallback.onLastLocation(lastLocation);
				return true;
			}
		}
		try {
			// getLastKnownLocation() on the external location manager is
			// called on a separate thread
			if (PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, false) == Application.ABILITY_ENABLED_STATUS_ENABLED) {
				final com.codename1.location.LocationManager locationManager = com.codename1.location.LocationManager.getLocationManager();
				if (locationManager != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This local variable hides the field. The callback gets the result
							// before it is stored, even when the result is null.
							Location lastLocation = locationConvert(locationManager.getLastKnownLocation());
							finalCallback.onLastLocation(lastLocation);
							setLastLocation(lastLocation);
						}
					}).start();
					return true;
				}
			}
		} catch (Exception e) {
			Utilities.log("LocationManager.getLastLocation():Exception=" + e.getMessage());
		}
		finalCallback.onLastLocation(null);
		return false;
	}

	private void setLastLocation(Location location) {
		synchronized (lastLocation) {
			lastLocation.set(location);
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Only a switch between ok and not ok matters: STARTED followed by FIRST_FIX notifies
		// nobody.
		boolean newGpsok = isGPSStatusOk(event);
		boolean hasStatusChanged = newGpsok != isGPSStatusOk(gpsStatus);
		// A non-ok event is stored as GPS_EVENT_STOPPED, so gpsStatus only ever holds an ok event
		// or STOPPED. It must be stored before refresh(), because refresh() can re-enter this
		// method with STOPPED when the ability status is not 0.
		gpsStatus = newGpsok ? event : GpsStatus.GPS_EVENT_STOPPED;
		if (hasStatusChanged) {
			if (newGpsok) refresh();
			synchronized (providerStateListenerVector) {
				Iterator<ILocationProviderStateListener> iterator = providerStateListenerVector.iterator();
				while (iterator.hasNext()) {
					ILocationProviderStateListener next = iterator.next();
					Utilities.log("PTNPNH:LocationManager.onGpsStatusChanged(event=" + event + "):listener=" + next.getLocationProviderStateListenerName());
					// 0 means available and 2 unavailable. The callbacks run while the vector is
					// locked.
					next.onLocationProviderStateChanged(GPS_PROVIDER, newGpsok ? com.codename1.location.LocationManager.AVAILABLE : com.codename1.location.LocationManager.TEMPORARILY_UNAVAILABLE);
				}
			}
		}
	}

	/**
	 * Adds or removes the GPS status listener to/from the Android location
	 * manager, on the main thread.
	 * @param doAdd Set to true to add the GPS status listener, or false to
	 * remove it.
	 * @return True if the Android location manager is available.
	 */
	private boolean updateGpsStatusListener(final boolean doAdd) {
		// The change is posted to the main looper, and isGpsStatusListenerAdded only changes when
		// that task runs, so the flag can lag behind this call. Returning true means the task was
		// posted, not that the listener was added.
		final android.location.LocationManager lm = (android.location.LocationManager)AndroidNativeUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (doAdd) {
						// Do not add the GPS status listener if the location
						// permission is not granted
						if (!PlatformUtilities.isLocationPermissionGranted(false)) {
							return;
						}
						isGpsStatusListenerAdded = true;
						lm.addGpsStatusListener(LocationManager.this);
					} else {
						isGpsStatusListenerAdded = false;
						lm.removeGpsStatusListener(LocationManager.this);
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean refresh() {
		LocationRequest resultRequest = null;
		synchronized (listenerMap) {
			// Refresh the listener in the underlying native location manager
			resultRequest = refreshListenerSafe();
		}
		// The native manager is updated even when the merged request did not change.
		refreshListener(resultRequest);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean stop() {
		// Clear both the location listener map and the provider state
		// listener vector
		synchronized (listenerMap) {
			// Clearing the map first means any later locationUpdated() call has nobody to notify.
			listenerMap.clear();
		}
		synchronized (providerStateListenerVector) {
			providerStateListenerVector.clear();
			Utilities.log("PTNPNH:LocationManager.stop()");
		}
		
		// Removes the GPS status listener from the Android location manager,
		// if one was added before
		if (isGpsStatusListenerAdded) 
			updateGpsStatusListener(false);

		// Remove this listener from the framework native location manager
		refreshListener(null);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void providerStateChanged(int newState) {
		// Do nothing: prefer to get the event from Android GPS status event.
	}

	
	/**
	 * Returns true if GPS state is ok, that is, if event is GPS event status 
	 * started or first fix or satellite status.
	 */
	private static boolean isGPSStatusOk(int event) {
		// SATELLITE_STATUS counts as ok, so periodic satellite events keep the status ok without
		// notifying anyone.
		return event == GpsStatus.GPS_EVENT_STARTED || event == GpsStatus.GPS_EVENT_FIRST_FIX || event == GpsStatus.GPS_EVENT_SATELLITE_STATUS;
	}
}
