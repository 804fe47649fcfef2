package com.garmeza.mobilauto.location;

public class LocationRequest extends com.codename1.location.LocationRequest {
	
	public static final int PRIORITY_HIGH_ACCUARCY = 0;
	public static final int PRIORITY_MEDIUM_ACCUARCY = 1;
	public static final int PRIORITY_LOW_ACCUARCY = 2;
	
	private boolean doSendAll = false;
	private boolean passive = false; 

	/**
	 * Creates a location request with a checked priority and interval.
	 * @param priority Requested priority.
	 * @param interval Requested interval in milliseconds.
	 * @param sendAll Whether all location updates are sent regardless of the interval.
	 * @param passive Whether the request is ignored when calculating the native request.
	 */
	public LocationRequest(int priority, long interval, boolean sendAll, boolean passive) {
		// The constructors never keep an invalid priority or a non-positive or sub-second
		// interval; checkPriority() and checkInterval() replace them.
		super(checkPriority(priority), checkInterval(priority, interval));
		setSendAll(sendAll);
		setPassive(passive);
	}
	
	/**
	 * Medium priority with interval 0, which checkInterval() turns into 60000 ms.
	 */
	public LocationRequest() {
		this(PRIORITY_MEDIUM_ACCUARCY);
	}
	
	public LocationRequest(int priority) {
		this(priority, 0, false, false);
	}
	
	public LocationRequest(int priority, long interval) {
		this(priority, interval, false, false);
	}
	
	public LocationRequest(int priority, long interval, boolean sendAll) {
		this(priority, interval, sendAll, false);
	}
	
	public boolean isSendAll() {
		return doSendAll;
	}

	public void setSendAll(boolean doSendAll) {
		this.doSendAll = doSendAll;
	}

	public boolean isPassive() {
		return passive;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	@Override
	public int hashCode() {
		// A change of the passive flag alone is a change too: passive requests are left out of the
		// native request.
		String cs = getPriority() + "/" + getInterval() + "/" + isSendAll() + "/" + isPassive();
		return cs.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof LocationRequest) return hashCode() == ((LocationRequest)o).hashCode();
		else return super.equals(o);
	}

	/**
	 * Returns the interval raised to at least 1000 ms, or a default interval
	 * depending on the priority if the interval is not positive.
	 */
	private static long checkInterval(int priority, long interval) {
		if (interval >= 1000) return interval;
		if (interval > 0) return 1000;
		// Examples: (HIGH, 0) gives 5000 ms, (MEDIUM, 0) gives 60000 ms, and (LOW, 0) gives
		// 1800000 ms. Any priority with an interval of 500 gives 1000 ms.
		if (priority == PRIORITY_HIGH_ACCUARCY) return 5000;
		if (priority == PRIORITY_MEDIUM_ACCUARCY) return 60000;
		return 30*60*1000;
	}

	/**
	 * Returns the priority if valid, or PRIORITY_MEDIUM_ACCUARCY otherwise.
	 */
	public static int checkPriority(int priority) {
		return (priority == PRIORITY_HIGH_ACCUARCY || priority == PRIORITY_MEDIUM_ACCUARCY || priority == PRIORITY_LOW_ACCUARCY ? priority  : PRIORITY_MEDIUM_ACCUARCY);
	}
}
