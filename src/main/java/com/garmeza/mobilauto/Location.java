package com.garmeza.mobilauto;

/**
 * Wrapper class for {@link com.codename1.location.Location} to manage serialisation
 * 
 */
public class Location extends com.codename1.location.Location {
	/**
	 * Default latitude value
	 */
	public	static	final	double	LATITUDE_DEFAULT = -1000;
	
	/**
	 * Default longitude value
	 */
	public	static	final	double	LONGITUDE_DEFAULT = -1000;
	
	/**
	 * Serialization key for the latitude
	 */
	private	static	final	String	LATITUDE = "lat";
	
	/**
	 * Serialization key for the longitude
	 */
	private	static	final	String	LONGITUDE = "lng";
	
	/**
	 * Serialization key for the altitude
	 */
	private	static	final	String	ALTITUDE = "alt";
	
	/**
	 * Serialization key for the accuracy
	 */
	private	static	final	String	ACCURACY = "acc";
	
	/**
	 * Serialization key for the direction
	 */
	private	static	final	String	DIRECTION = "dir";
	
	/**
	 * Serialization key for the time stamp 
	 */
	private	static	final	String	TIMESTAMP = "tc";
	
	/**
	 * Serialization key for the velocity
	 */
	private	static	final	String	VELOCITY = "vlc";

	/**
	 * Default constructor
	 */
	public	Location()
	{
		// -1000 lies outside both valid ranges, so a default-built location reports isValid()
		// false until real coordinates are set.
		this(LATITUDE_DEFAULT, LONGITUDE_DEFAULT);
	}
	
	/**
	 * Constructor
	 * @param latitude
	 * @param longitude
	 */
	public	Location(double latitude, double longitude)
	{
		super(latitude, longitude);
	}
	
	/**
	 * Constructor
	 * @param loc
	 */
	public	Location(Location	loc)
	{
		this((com.codename1.location.Location) loc);
		
		set(loc);
	}
	
	/**
	 * Constructor
	 * @param loc
	 */
	public	Location(com.codename1.location.Location	loc)
	{
		set(loc);
	}
	
	/**
	 * Set the location parameters
	 * @param loc
	 */
	public	void	set(com.codename1.location.Location	loc)
	{
		// Save current values
		setLatitude((loc == null) ? LATITUDE_DEFAULT : loc.getLatitude());
		setLongitude((loc == null) ? LONGITUDE_DEFAULT : loc.getLongitude());
		// NaN marks an unknown altitude, accuracy, direction or velocity; serialize omits those
		// fields.
		setAltitude((loc == null) ? Double.NaN : loc.getAltitude());
		setAccuracy((loc == null) ? Float.NaN : loc.getAccuracy());
		setDirection((loc == null) ? Float.NaN : loc.getDirection());
		// Without a source location the time stamp becomes the current time rather than staying
		// empty.
		setTimeStamp((loc == null) ? Utilities.getNowDateLong() : loc.getTimeStamp());
		setVelocity((loc == null) ? Float.NaN : loc.getVelocity());
	}
	
	/**
	 * Check for latitude and longitude values validity (values and pair of values)
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public	static	boolean	IsValid(double longitude, double latitude)
	{
		// Longitude comes first here, the reverse of the constructor's latitude, longitude order.
		boolean	isValid = IsLongitudeValid(longitude) && IsLatitudeValid(latitude);
		
		return (isValid);
	}
	
	/**
	 * Check if the current location is valid
	 * @return
	 */
	public	boolean	isValid()
	{
		return (Location.IsValid(getLongitude(), getLatitude()));
	}

	/**
	 * Compute the distance from a location to another
	 * @param loc
	 * @return
	 */
	public	float	distanceTo(Location loc)
	{
		float dist = Float.NaN;
		
		if ((loc != null) && loc.isValid()) {
			dist = Float.NaN;
			
			try {
				// Distance is computed with android.location.Location, in metres; any exception
				// leaves dist as NaN.
				android.location.Location startLocation = new android.location.Location("");
				android.location.Location endLocation = new android.location.Location("");
				startLocation.setLongitude(getLongitude());
				startLocation.setLatitude(getLatitude());
				endLocation.setLongitude(loc.getLongitude());
				endLocation.setLatitude(loc.getLatitude());
				dist = startLocation.distanceTo(endLocation);
			} catch (Exception e) {}
			
			// Then Codename One's own distance, also in metres, is tried.
			if (Float.isNaN(dist)) dist = (float) getDistanceTo(loc);
			
			// A negative or NaN result is reported as NaN, so callers only need to test for NaN.
			if (Float.isNaN(dist) || (dist < 0)) dist = Float.NaN;
		}
		
		return (dist);
	}
	
	/**
	 * Compute the distance between two locations
	 * @param loc1
	 * @param loc2
	 * @return
	 */
	public	static	float	distanceBetweenLocations(Location	loc1, Location	loc2)
	{
		// Only loc1 is checked here; a null or invalid loc2 is handled by distanceTo, which
		// returns NaN.
		if ((loc1 == null) || !loc1.isValid()) return (Float.NaN);
		
		return (loc1.distanceTo(loc2));
	}
	
	/**
	 * Clear the location data
	 */
	private	void	clear()
	{
		set(null);
	}
	
	/**
	 * Initialize location information from a string (XML)
	 * @param str
	 * @return
	 */
	public	boolean	parse(String str)
	{
		if (Utilities.isStringEmpty(str, false)) return (false);
		
		try {
			// The string is encoded as UTF-8 before XML parsing; any failure is printed and
			// reported as false.
			return (parse(PlatformUtilities.parseXML(str.getBytes("UTF-8"), "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (false);
	}
	
	/**
	 * Initialize position location from a serialization message
	 * @param msg
	 * @return
	 */
	public	boolean	parse(MessageNode msg)
	{
		// Reset first so that fields absent from the message take their defaults instead of
		// keeping earlier values.
		clear();

		int	count = msg.getChildCount();
		
		for (int n = 0 ; n < count ; n++) {
			MessageNode	child = msg.getChild(n);
			
			if (child != null) {
				// Child names are trimmed and lower-cased before matching, so " LAT " matches
				// "lat"; unknown names are ignored.
				String	str = child.getName().trim().toLowerCase();
				
				if (Comparator.compare(str, LATITUDE) == Comparator.RESULT_EQUAL) {
					setLatitude(Utilities.stringToDouble(child.getText(), LATITUDE_DEFAULT));
				} else if (Comparator.compare(str, LONGITUDE) == Comparator.RESULT_EQUAL) {
					setLongitude(Utilities.stringToDouble(child.getText(), LONGITUDE_DEFAULT));
				} else if (Comparator.compare(str, ALTITUDE) == Comparator.RESULT_EQUAL) {
					setAltitude(Utilities.stringToDouble(child.getText(), Double.NaN));
				} else if (Comparator.compare(str, ACCURACY) == Comparator.RESULT_EQUAL) {
					double	val = Utilities.stringToDouble(child.getText(), Double.NaN);
					
					// An accuracy of zero or less is stored as NaN and so is dropped on
					// serialization.
					setAccuracy(((Double.isNaN(val) || (val <= 0)) ? Float.NaN : (float) val));
				} else if (Comparator.compare(str, DIRECTION) == Comparator.RESULT_EQUAL) {
					double	val = Utilities.stringToDouble(child.getText(), Double.NaN);
					
					setDirection((Double.isNaN(val)) ? Float.NaN : (float) val);
				} else if (Comparator.compare(str, TIMESTAMP) == Comparator.RESULT_EQUAL) {
					// A missing or unparsable time stamp falls back to the current time.
					setTimeStamp(Utilities.stringToLong(child.getText(), Utilities.getNowDateLong()));
				} else if (Comparator.compare(str, VELOCITY) == Comparator.RESULT_EQUAL) {
					double	val = Utilities.stringToDouble(child.getText(), Double.NaN);
					
					// Zero or negative velocity is stored as NaN, so a stationary value of 0 is
					// not kept.
					setVelocity(((Double.isNaN(val) || (val <= 0)) ? Float.NaN : (float) val));
				}
			}
		}
		
		// The fields stay set even when false is returned; false only means the coordinates fail
		// isValid.
		return (isValid());
	}
	
	/**
	 * Get the message representative of the current location
	 * @return
	 */
	public	MessageNode	serialize()
	{
		// An invalid location produces no message, so serializeToString also returns null.
		if (!isValid()) return (null);
		
		MessageNode	msg = new MessageNode();
		
		msg.setName("i");
		msg.addChild(LATITUDE, Utilities.doubleToString(getLatitude()));
		msg.addChild(LONGITUDE, Utilities.doubleToString(getLongitude()));
		if (!Double.isNaN(getAltitude())) msg.addChild(ALTITUDE, Utilities.doubleToString(getAltitude()));
		if (!Float.isNaN(getAccuracy()) && (getAccuracy() >= 0)) msg.addChild(ACCURACY, Utilities.doubleToString(getAccuracy()));
		if (!Float.isNaN(getDirection())) msg.addChild(DIRECTION, Utilities.doubleToString(getDirection()));
		// The time stamp is always written, whatever its value.
		msg.addChild(TIMESTAMP, Long.toString(getTimeStamp()));
		if (!Float.isNaN(getVelocity()) && (getVelocity() >= 0)) msg.addChild(VELOCITY, Utilities.doubleToString(getVelocity()));
		
		return (msg);
	}
	
	/**
	 * Serialize the current location to a string
	 * @return
	 */
	public	String	serializeToString()
	{
		MessageNode	msg = serialize();
		
		return ((msg == null) ? null : msg.toString());
	}

	/**
	 * Check the latitude value validity
	 * @param latitude
	 * @return
	 */
	public static boolean IsLatitudeValid(double latitude) {
		// Exactly 0 is rejected, so a point on the equator, e.g. (0, 45), counts as invalid; the
		// same holds for longitude 0.
		boolean isValid = (latitude != 0) && (latitude >= -90) && (latitude <= 90);
		
		return isValid;
	}
	/**
	 * Check the longitude value validity
	 * @param longitude
	 * @return
	 */
	public static boolean IsLongitudeValid(double longitude) {
		boolean isValid = (longitude != 0) && (longitude >= -180) && (longitude <= 180);
		
		return isValid;
	}
	
}
