package com.garmeza.mobilauto.location;

/**
 * Listeners are called only when GPS moves between working and not working, not on every GPS
 * event. newState is always either 0 or 2.
 */
public interface ILocationProviderStateListener {
	
	/**
	 * Returns the unique name of the location provider state listener. This name 
	 * must be unique among all the location listeners and cannot be null or an empty string.
	 * @return String containing the unique name of the location listener.
	 */
	public abstract String getLocationProviderStateListenerName();
	
	/**
	 * Callback called when a location provider state change.
	 * @param provider Name of the location provider that changes state.
	 * @param newState New state, 0 when the provider is available, 2 when it
	 * is not.
	 */
	public abstract void onLocationProviderStateChanged(String provider, int newState);

}
