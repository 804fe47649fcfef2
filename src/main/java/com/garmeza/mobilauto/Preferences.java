/*
 * Holds the client's settings in one shared instance: login credentials, list and interface
 * options, currency and rounding values, take and late choices, dispatcher numbers, menu layouts,
 * tracking intervals, fuel page settings and a nested Taximeter tariff model. parseServerData
 * decodes a Base64 XML message whose root is "data" and moves itself onto the main thread. It
 * sorts the top-level children by tag, then applies each section in a fixed order, pushing changes
 * into forms and other singletons. serialize and parse write and read the locally stored message
 * (operation id 2), with version-based adjustments on Android. Taximeter, its item classes and the
 * discount classes copy through set(source) and reset through clear, and their string setters fall
 * back to defaults on text that does not parse.
 */
package com.garmeza.mobilauto;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Settings live in one shared instance that setInstance installs and getInstance returns; the
 * constructor only seeds defaults and never registers itself. restore, save and getData do no
 * storage work here: restore clears the credentials and the server list and returns false, save
 * returns false, and getData returns null. serialize builds the text form of the settings and
 * parse reads it back.
 */
public class Preferences {
	// CONSTANTS
	public static final String TAXI_SERVICE_HOST_LIST_URL = "http://hosts.example/mobile_hosts.php"; 
	
	/**
	 * Names of stored child nodes. parse lowercases each stored name before comparing it with
	 * these constants, so every tag constant used there must stay lowercase or the data written by
	 * serialize will not be recognized when read back.
	 */
	public static final String LOCALE = "locale";
	public static final String THEME = "theme";

	/**
	 * parse sends a stored child whose lowercased name equals one of these to FilterList or
	 * SortList. serialize adds nodes produced by those lists themselves, so the names they produce
	 * must match these values for the data to survive a save and reload.
	 */
	public static final String FILTER = "filter";
	public static final String SORT = "sort";
	
	/**
	 * Fallback values for the two currency format fields: the constructor starts from them, and
	 * the string setters use them when the server text does not parse as an integer.
	 */
	private static final int DEFAULT_CURRENCY_FORMAT = 3;
	private static final int DEFAULT_CURRENCY_NEGATIVE_FORMAT = 8;
	
	// INFORMATION
	public static final int ORDER_MODE_MIXED                   =  1;
	/**
	 * Default order mode given by the constructor. setOrderMode maps zero and negative input to 0,
	 * so the stored mode is never negative.
	 */
	public static final int ORDER_MODE_ALLOW_PRELIMINARY       =  2;
	
	// VARIABLES
	protected static Preferences instance;
	
	/**
	 * Plain flags changed only through their setters; nothing in this class sets them to true.
	 */
	protected boolean restored;
	protected boolean saved;

	/**
	 * Gates the user interface refreshes done by parseServerData and by the line-cut setters:
	 * while false, new values are stored but the forms are not told.
	 */
	protected boolean loginSuccess;
	protected boolean paused;
	
	/**
	 * Either null or a decimal integer string rebuilt with Integer.toString in setLogin; getLogin
	 * returns "" in place of null.
	 */
	protected String login;
	/**
	 * Either null or the trimmed text given to setPassword; getPassword returns "" in place of
	 * null.
	 */
	protected String password;

	/**
	 * Row limits for the order, sector and message lists. Each int setter returns early when the
	 * value is unchanged and otherwise, once the login has succeeded, passes the new count to the
	 * matching forms.
	 */
	protected int orderListLineCutCount;
	protected int sectorListLineCutCount;
	protected int messageListLineCutCount;

	/**
	 * Kept between the platform minimum and maximum by setPermanentBacklightLevel; it starts at
	 * the platform default.
	 */
	protected int permanentBacklightLevel;
	
	/**
	 * Stored exactly as given. getFuelURL sends its first two characters as the language value, so
	 * "en_US" yields "en".
	 */
	protected String locale;
	/**
	 * Take choices in order: distinct positive integers plus at most one -1, which stands for
	 * entries that were "o", zero, negative or not numeric. Position 0 sets the value of the hot
	 * order list's take button after a server update.
	 */
	protected Vector<Integer> takeVector;
	/**
	 * Late choices, rebuilt from the server by the same rules as the take list but without any
	 * user interface refresh.
	 */
	protected Vector<Integer> lateVector;
	/**
	 * Only stored and returned; nothing in this class uses it in a time calculation.
	 */
	protected long serverTimeDelta;
	protected int orderMode;
	/**
	 * Current theme name. On Android setThemeName turns every value other than "THEME_FORM_LIGHT"
	 * into "THEME_FORM_DARK", and getFuelURL picks the light or dark fuel theme value from it.
	 */
	protected String themeName;
	/**
	 * Dispatcher phone entries. The "p" section of a server message empties and refills it, one
	 * entry per "i" child, without removing duplicates.
	 */
	protected Vector<DispatcherPhoneNumberData> dispatcherPhoneNumberVector;
	/**
	 * Created on first use by getServerDataList. clear empties it, and serialize and parse write
	 * and read it under the "srv" node.
	 */
	protected ServerDataList serverDataList;

	/**
	 * Both created on first use by getTaximeter and getNavigator, so callers of those getters
	 * never receive null.
	 */
	protected Taximeter taximeterInstance;
	protected Navigator navigatorInstance;
	/**
	 * Tracking settings from the "g" section. parseServerData compares the old and new values to
	 * decide whether the tracking listener has to be updated.
	 */
	private long trackingLocationUpdateInterval;
	private long trackingLocationLogUpdateInterval;
	private boolean trackingLocationMandatory;
	/**
	 * The server flag alone; isFuelEnabled and getFuelURL also require a non-empty fuelURL before
	 * treating fuel as available.
	 */
	private boolean _isFuelEnabled;
	/**
	 * Fuel page settings from the "u" section. getFuelURL appends the theme and language query
	 * parameters named here to fuelURL.
	 */
	private String fuelURL;
	private String fuelURLThemeParameter;
	private String fuelURLThemeDarkName;
	private String fuelURLThemeLightName;
	private String fuelURLLanguageParameter;
	
	/**
	 * getCurrencySymbol prefers currencySymbol, then currencyCode, then a localized short form.
	 */
	private String currencySymbol;
	private String currencyCode;
	/**
	 * Byte fields filled from server text. The string setters cast the parsed int to byte, so a
	 * value such as 300 wraps to 44 (300 - 256).
	 */
	private byte currencyFormat;
	private byte currencyNegativeFormat;
	private byte roundingMode;
	private byte roundingDigit;
	private byte roundingDenominator;
	/**
	 * Upper bound for the transaction list, 20 at start. The string setter keeps the current value
	 * when the text does not parse.
	 */
	private int _transactionListLimit;
	
	// CONSTRUCTORS
	public Preferences() {
		super();
		// Every field receives an explicit start value here. restore and clear later reset only
		// the credentials and the server list, so the other defaults stay until server data or
		// stored data replace them.
		restored = false;
		saved = false;
		loginSuccess = false;
		paused = false;
		login = null;
		password = null;
		taximeterInstance = null;
		navigatorInstance = null;
		// Starts at the platform default without passing through the clamping setter.
		permanentBacklightLevel = PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_DEFAULT;
		orderListLineCutCount = 0;
		sectorListLineCutCount = 0;
		messageListLineCutCount = 0;
		locale = null;
		takeVector = null;
		lateVector = null;
		serverTimeDelta = 0;
		orderMode = ORDER_MODE_ALLOW_PRELIMINARY;
		themeName = null;
		dispatcherPhoneNumberVector = null;
		serverDataList = null;
		_isFuelEnabled = false;
		fuelURL = null;
		fuelURLThemeParameter = null;
		fuelURLThemeDarkName = null;
		fuelURLThemeLightName = null;
		fuelURLLanguageParameter = null;
		currencySymbol = null;
		currencyCode = null;
		currencyFormat = DEFAULT_CURRENCY_FORMAT;
		currencyNegativeFormat = DEFAULT_CURRENCY_NEGATIVE_FORMAT;
		// -1 for the rounding mode and denominator matches the fallback their string setters use,
		// so an unparseable server value restores the start state.
		roundingMode = -1;
		roundingDigit = 0;
		roundingDenominator = -1;
		_transactionListLimit = 20;

		// The take list is seeded with 10, 5, 15, 20 and 25 in this order, so getTakeVectorItem(0)
		// returns 10 until a server "t" section replaces the list.
		getTakeVector().addElement(new Integer(10));
		getTakeVector().addElement(new Integer(5));
		getTakeVector().addElement(new Integer(15));
		getTakeVector().addElement(new Integer(20));
		getTakeVector().addElement(new Integer(25));

		// The late list is seeded in ascending order and is replaced whole by a server "l"
		// section.
		getLateVector().addElement(new Integer(5));
		getLateVector().addElement(new Integer(10));
		getLateVector().addElement(new Integer(15));
		getLateVector().addElement(new Integer(20));
		getLateVector().addElement(new Integer(25));
	}
	
	// INSTANCE
	public static Preferences getInstance() {
		// Returns whatever setInstance last stored, null before the first call. parseServerData
		// itself calls getInstance when it sets the take button, so it relies on an instance
		// having been installed.
		return instance;
	}
	
	public static void setInstance(Preferences instance) {
		Preferences.instance = instance;
	}

	// PROPERTIES
	public boolean getLoginSuccess() {
		return loginSuccess;
	}
	
	public void setLoginSuccess(boolean loginSuccess) {
		this.loginSuccess = loginSuccess;
	}

	/**
	 * An empty or null login reads as "", so serialize never writes a null "a" value.
	 */
	public String getLogin() {
		if (Utilities.isStringEmpty(login, false)) return "";
		return login;
	}
	
	public void setLogin(String login) {
		// The text is parsed as an integer with 0 as fallback. Only a value that
		// Utilities.isIntegerPositive accepts is kept, stored again through Integer.toString; any
		// other input clears the login to null.
		int i = Utilities.stringToInteger(login, 0);
		if (Utilities.isIntegerPositive(i)) 
			this.login = Integer.toString(i);
		else 
			this.login = null;
	}
	
	public String getPassword() {
		if (Utilities.isStringEmpty(password, false)) return "";
		return password;
	}
	
	public void setPassword(String password) {
		// Text that Utilities.isStringEmpty reports as empty, with its second flag set, clears the
		// password to null; any other text is kept with surrounding white space trimmed.
		if (Utilities.isStringEmpty(password, true)) 
			this.password = null;
		else 
			this.password = password.trim();
	}
	
	/**
	 * Created on the first call, so callers, including the synchronized blocks in parse, always
	 * receive a non-null list.
	 */
	public ServerDataList getServerDataList() {
		if (serverDataList == null) serverDataList = new ServerDataList();
		return serverDataList;
	}
	
	/**
	 * Private and created on demand. Only the constructor and parseServerData add to it; readers
	 * go through getTakeVectorCount and getTakeVectorItem, which never create it.
	 */
	private Vector<Integer> getTakeVector() {
		if (takeVector == null) takeVector = new Vector<Integer>();
		return takeVector;
	}

	/**
	 * Reports 0 for a list never created, without creating it.
	 */
	public int getTakeVectorCount() {
		if (takeVector == null) return 0;
		return takeVector.size();
	}

	/**
	 * Returns -1 for a null list or an index outside 0..size-1. The list itself stores -1 for "o"
	 * entries, so callers see both cases as the same value.
	 */
	public int getTakeVectorItem(int position) {
		if (takeVector == null || position < 0 || position >= takeVector.size()) return -1;
		return takeVector.elementAt(position).intValue();
	}

	private Vector<Integer> getLateVector() {
		if (lateVector == null) lateVector = new Vector<Integer>();
		return lateVector;
	}

	/**
	 * Reports 0 for a list never created, without creating it.
	 */
	public int getLateVectorCount() {
		if (lateVector == null) return 0;
		return lateVector.size();
	}

	/**
	 * Same bounds rule as getTakeVectorItem: -1 for a null list or an index out of range.
	 */
	public int getLateVectorItem(int position) {
		if (lateVector == null || position < 0 || position >= lateVector.size()) return -1;
		return lateVector.elementAt(position).intValue();
	}

	/**
	 * Returns the live vector, created on first call; changes a caller makes to it change these
	 * settings directly.
	 */
	public Vector<DispatcherPhoneNumberData> getDispatcherPhoneNumberVector() {
		if (dispatcherPhoneNumberVector == null) dispatcherPhoneNumberVector = new Vector<DispatcherPhoneNumberData>();
		return dispatcherPhoneNumberVector;
	}

	/**
	 * Reports 0 without creating the vector.
	 */
	public int getDispatcherPhoneNumberVectorCount() {
		if (dispatcherPhoneNumberVector == null) return 0;
		return dispatcherPhoneNumberVector.size();
	}

	/**
	 * Returns null for a null vector or an index out of range, so callers must check the result
	 * before use.
	 */
	public DispatcherPhoneNumberData getDispatcherPhoneNumberVectorItem(int position) {
		if (dispatcherPhoneNumberVector == null || position < 0 || position >= dispatcherPhoneNumberVector.size()) return null;
		return dispatcherPhoneNumberVector.elementAt(position);
	}

	// METHODS
	public boolean restore() {
		clear();
		return false;
	}

	/**
	 * Every other setting, including the taximeter, theme, lists and tracking values, keeps its
	 * value.
	 */
	public void clear() {
		login = null;
		password = null;
		if (serverDataList != null) serverDataList.clear();
	}

	public int getOrderMode() {
		return orderMode;
	}

	public void setOrderMode(int orderMode) {
		// Zero and negative values collapse to 0, so -3 is stored as 0 while 2 stays 2.
		this.orderMode = (orderMode <= 0?0:orderMode);
	}

	public void setOrderMode(String sOrderMode) {
		// Text that does not parse becomes 0 through the integer setter.
		setOrderMode(Utilities.stringToInteger(sOrderMode, 0));
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		// Delegates with isUpdateInterface true, so the theme is applied to the interface when one
		// is already loaded.
		setThemeName(themeName, true);
	}

	public void setThemeName(String themeName, boolean isUpdateInterface) {
		// On Android, anything other than an exact "THEME_FORM_LIGHT", null included, becomes
		// "THEME_FORM_DARK".
		if (PlatformUtilities.getPlatform() == Application.PLATFORM_OS_ANDROID) {
			if (Comparator.compare(themeName, "THEME_FORM_LIGHT") != Comparator.RESULT_EQUAL)
				themeName = "THEME_FORM_DARK";
		}
		
		// With isUpdateInterface true and a loaded application theme, the field changes only when
		// the name differs and InterfaceUtilities.setTheme reports success, so a failed switch
		// keeps the old name. With no application or no loaded theme, or with the flag false, the
		// name is simply stored.
		if (isUpdateInterface) {
			Application application = Application.getInstance();
			if (application != null && application.isThemeLoaded()) {
				// Passing the current name again makes no call to InterfaceUtilities.setTheme.
				if (Comparator.compare(this.themeName, themeName) != Comparator.RESULT_EQUAL)
					if (InterfaceUtilities.setTheme(themeName)) 
						this.themeName = themeName;
			} else {
				this.themeName = themeName;
			}
		} else {
			this.themeName = themeName;
		}
	}

	public boolean isRestored() {
		return restored;
	}

	public void setRestored(boolean restored) {
		this.restored = restored;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public long getServerTimeDelta() {
		return serverTimeDelta;
	}

	public void setServerTimeDelta(long serverTimeDelta) {
		this.serverTimeDelta = serverTimeDelta;
	}
	
	/**
	 * Falls through three sources in order: a non-empty symbol, then a non-empty code, then the
	 * localized "CURRENCY_SHORT" value. The last step needs Application.getInstance() to be
	 * non-null.
	 */
	public String getCurrencySymbol() {
		if (!Utilities.isStringEmpty(currencySymbol, false)) return currencySymbol;
		if (!Utilities.isStringEmpty(currencyCode, false)) return currencyCode;
		return Application.getInstance().localization_getValue("CURRENCY_SHORT");
	}
	
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	
	public String getCurrencyCode() {
		return currencyCode;
	}
	
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	public byte getCurrencyFormat() {
		return currencyFormat;
	}
	
	public void setCurrencyFormat(byte currencyFormat) {
		this.currencyFormat = currencyFormat;
	}
	
	public void setCurrencyFormat(String currencyFormat) {
		// Text that does not parse falls back to DEFAULT_CURRENCY_FORMAT before the byte cast.
		setCurrencyFormat((byte)Utilities.stringToInteger(currencyFormat, DEFAULT_CURRENCY_FORMAT));
	}
	
	public byte getCurrencyNegativeFormat() {
		return currencyNegativeFormat;
	}
	
	public void setCurrencyNegativeFormat(byte currencyNegativeFormat) {
		this.currencyNegativeFormat = currencyNegativeFormat;
	}

	public void setCurrencyNegativeFormat(String currencyNegativeFormat) {
		// Same as setCurrencyFormat(String), with DEFAULT_CURRENCY_NEGATIVE_FORMAT as the
		// fallback.
		setCurrencyNegativeFormat((byte)Utilities.stringToInteger(currencyNegativeFormat, DEFAULT_CURRENCY_NEGATIVE_FORMAT));
	}
	
	public byte getRoundingMode() {
		return roundingMode;
	}
	
	public void setRoundingMode(byte roundingMode) {
		this.roundingMode = roundingMode;
	}

	public void setRoundingMode(String roundingMode) {
		// Unparseable text gives -1, the value the constructor starts with.
		setRoundingMode((byte)Utilities.stringToInteger(roundingMode, -1));
	}
	
	public byte getRoundingDigit() {
		return roundingDigit;
	}
	
	public void setRoundingDigit(byte roundingDigit) {
		this.roundingDigit = roundingDigit;
	}

	public void setRoundingDigit(String roundingDigit) {
		// Unparseable text gives 0, matching the constructor's start value.
		setRoundingDigit((byte)Utilities.stringToInteger(roundingDigit, 0));
	}
	
	public byte getRoundingDenominator() {
		return roundingDenominator;
	}
	
	public void setRoundingDenominator(byte roundingDenominator) {
		this.roundingDenominator = roundingDenominator;
	}

	public void setRoundingDenominator(String roundingDenominator) {
		// Unparseable text gives -1, matching the constructor.
		setRoundingDenominator((byte)Utilities.stringToInteger(roundingDenominator, -1));
	}
	
    public int getTransactionListLimit() {
		return _transactionListLimit;
	}
	
	public void setTransactionListLimit(int limit) {
		this._transactionListLimit = limit;
	}

	public void setTransactionListLimit(String limit) {
		// The current limit is the fallback, so with a limit of 20 the text "abc" leaves 20 in
		// place, and parseServerData sees no change to report.
		setTransactionListLimit(Utilities.stringToInteger(limit, _transactionListLimit));
	}

	public boolean parseServerData(String serverData) {
		// Delegates with isUpdateTrackingLocationListener true, so a tracking update is requested
		// whenever the message has a recognized section.
		return parseServerData(serverData, true);
	}

	/**
	 * Decodes a Base64 XML message whose root is "data", applies each recognized top-level section
	 * to this object, to other singletons and to visible forms, and returns true when at least one
	 * section was present. Sections are first collected by tag and then applied in a fixed order,
	 * independent of their order in the message, with the taximeter refresh and tracking update
	 * last.
	 */
	public boolean parseServerData(final String xmlBase64Data, final boolean isUpdateTrackingLocationListener) {
		if (Utilities.isStringEmpty(xmlBase64Data, false)) return false;

		// Off the main thread the call re-posts itself with the same arguments and returns true at
		// once. That true only means the work was queued; the result of the later run is
		// discarded.
		if (!InterfaceUtilities.isMainThread()) {
			InterfaceUtilities.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					parseServerData(xmlBase64Data, isUpdateTrackingLocationListener);
				}
			});
			return true;
		}
		
		byte[] xmlByteArray = null;
		// Any exception while decoding, including an unsupported encoding, makes the method return
		// false before anything has changed.
		try {
			xmlByteArray = Utilities.base64Decode(xmlBase64Data);
			Utilities.log(new String(xmlByteArray, "UTF-8")); // DEBUG
			if (xmlByteArray == null) return false;
		} catch (Exception e) {
			return false;
		}
		
		// The decoded bytes are parsed as UTF-8 XML; a null tree or a root not named "data"
		// returns false with no state changed.
		MessageNode xmlMessage = PlatformUtilities.parseXML(xmlByteArray, "UTF-8");
		if (xmlMessage == null) return false;
		// The root name is compared as it stands, while the child names below are trimmed and
		// lowercased first.
		if (Comparator.compare(xmlMessage.getName(), "data") != Comparator.RESULT_EQUAL) return false;
		int childCount = xmlMessage.getChildCount();
		MessageNode bNode = null;
		MessageNode oNode = null;
		MessageNode tNode = null;
		MessageNode pNode = null;
		MessageNode fNode = null;
		MessageNode sNode = null;
		MessageNode lNode = null;
		MessageNode iNode = null;
		MessageNode rNode = null;
		MessageNode nNode = null;
		MessageNode gNode = null;
		MessageNode cNode = null;
		MessageNode uNode = null;
		// First pass: each child name is trimmed and lowercased, so "B" and "b" are the same, then
		// kept in the variable for its one-letter tag. Unknown tags are ignored, and when a tag
		// repeats, the last child wins.
		for (int i = 0; i < childCount; i++) {
			MessageNode node = xmlMessage.getChild(i);
			if (node == null) continue;
			String baseName = node.getName();
			if (Utilities.isStringEmpty(baseName, true)) continue;
			baseName = baseName.trim().toLowerCase();

			if (Comparator.compare(baseName, "b") == Comparator.RESULT_EQUAL) {
				bNode = node;
			} else if (Comparator.compare(baseName, "f") == Comparator.RESULT_EQUAL) {
				fNode = node;
			} else if (Comparator.compare(baseName, "s") == Comparator.RESULT_EQUAL) {
				sNode = node;
			} else if (Comparator.compare(baseName, "o") == Comparator.RESULT_EQUAL) {
				oNode = node;
			} else if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
				iNode = node;
			} else if (Comparator.compare(baseName, "t") == Comparator.RESULT_EQUAL) {
				tNode = node;
			} else if (Comparator.compare(baseName, "l") == Comparator.RESULT_EQUAL) {
				lNode = node;
			} else if (Comparator.compare(baseName, "p") == Comparator.RESULT_EQUAL) {
				pNode = node;
			} else if (Comparator.compare(baseName, "r") == Comparator.RESULT_EQUAL) {
				rNode = node;
			} else if (Comparator.compare(baseName, "n") == Comparator.RESULT_EQUAL) {
				nNode = node;
			} else if (Comparator.compare(baseName, "g") == Comparator.RESULT_EQUAL) {
				gNode = node;
			} else if (Comparator.compare(baseName, "c") == Comparator.RESULT_EQUAL) {
				cNode = node;
			} else if (Comparator.compare(baseName, "u") == Comparator.RESULT_EQUAL) {
				uNode = node;
			}
		}
		
		// Set by each recognized section and returned at the end. The filter and sort list updates
		// below still run when it stays false.
		boolean processed = false;
		boolean transactionListLimitChanged = false;

		// Children of "b" are matched by exact name, without the trimming and lowercasing used at
		// the top level. Each known name feeds one string setter, so a later duplicate overwrites
		// an earlier one.
		if (bNode != null) {
			processed = true;
			childCount = bNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = bNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				if (Comparator.compare(baseName, "cs") == Comparator.RESULT_EQUAL) {
					setCurrencySymbol(node.getText());
				} else if (Comparator.compare(baseName, "cc") == Comparator.RESULT_EQUAL) {
					setCurrencyCode(node.getText());
				} else if (Comparator.compare(baseName, "cf") == Comparator.RESULT_EQUAL) {
					setCurrencyFormat(node.getText());
				} else if (Comparator.compare(baseName, "cnf") == Comparator.RESULT_EQUAL) {
					setCurrencyNegativeFormat(node.getText());
				} else if (Comparator.compare(baseName, "rm") == Comparator.RESULT_EQUAL) {
					setRoundingMode(node.getText());
				} else if (Comparator.compare(baseName, "rd") == Comparator.RESULT_EQUAL) {
					setRoundingDigit(node.getText());
				} else if (Comparator.compare(baseName, "rdn") == Comparator.RESULT_EQUAL) {
					setRoundingDenominator(node.getText());
				} else if (Comparator.compare(baseName, "tll") == Comparator.RESULT_EQUAL) {
					// The limit is compared before and after the setter, so the transaction form
					// is told about a real change but not about a repeat of the same value.
					int oldLimit = this._transactionListLimit;
					setTransactionListLimit(node.getText());
					transactionListLimitChanged = (oldLimit != this._transactionListLimit);
				}
			}
		}
		// The transaction form is told only after a successful login and only while it is shown.
		if (transactionListLimitChanged && getLoginSuccess()) {
			TransactionListForm transactionListForm = TransactionListForm.getInstance();
			if (transactionListForm != null && transactionListForm.isShown()) transactionListForm.limitChanged();
		}
		
		// Take section. isNoTake starts from the old list and is computed again from the rebuilt
		// list before it is used, when the user is logged in.
		if (tNode != null) {
			processed = true;
			boolean isNoTake = (getTakeVectorCount() <= 0);
			if (!isNoTake) { // CHECK IF TAKE LIST CONTAINS ONLY NULL ENTRY  
				if (getTakeVectorItem(0) == 0) isNoTake = true;
			}

			// The list is emptied first, so a "t" section with no usable "i" child leaves it
			// empty.
			getTakeVector().removeAllElements();
			childCount = tNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = tNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				// Each "i" child becomes one entry: blank text is skipped, "o", zero, negative and
				// non-numeric values become -1, and repeats are dropped. Children "5", "o", "0",
				// "5" therefore give the list [5, -1].
				if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
					String val = node.getText().trim();
					if (Utilities.isStringEmpty(val, true)) continue;
					val = val.toLowerCase();
					int take = -1;
					if (Comparator.compare(val, "o") == Comparator.RESULT_EQUAL) {
						take = -1;
					} else {
						take = Utilities.stringToInteger(val, -1);
					}
					if (take <= 0) take = -1;
					Integer iTake = new Integer(take); 
					// Vector.contains compares with Integer.equals, so equal values count as
					// duplicates even though each Integer is a new object.
					if (!getTakeVector().contains(iTake)) getTakeVector().addElement(iTake);
				}
			}
		
			// After login, the hot list shows its take button only when the full-screen mode has
			// the ORDER_LIST_TAKE_BUTTON bit and the new list is not empty, with the first entry
			// as its value (0 when empty). The preliminary list gets the mode bit alone and the
			// value -1.
			if (getLoginSuccess()) {
				isNoTake = (getTakeVectorCount() <= 0);
				OrderListForm orderListForm = OrderListForm.getInstanceHot();
				if (orderListForm != null) {
					orderListForm.setButtonTakeParameters((ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() & ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) > 0 && !isNoTake, 
							(isNoTake? 0 : Preferences.getInstance().getTakeVectorItem(0)));
				}
				orderListForm = OrderListForm.getInstancePreliminary();
				if (orderListForm != null) {
					orderListForm.setButtonTakeParameters((ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() & ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) > 0, -1);
				}
			}
		}
		
		// Late section: rebuilt with the same rules as the take list, so children "10", "10", "x"
		// give [10, -1]. No form is refreshed.
		if (lNode != null) {
			processed = true;
			getLateVector().removeAllElements();
			childCount = lNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = lNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
					String val = node.getText().trim();
					if (Utilities.isStringEmpty(val, true)) continue;
					val = val.toLowerCase();
					int late = -1;
					if (Comparator.compare(val, "o") == Comparator.RESULT_EQUAL) {
						late = -1;
					} else {
						late = Utilities.stringToInteger(val, -1);
					}
					if (late <= 0) late = -1;
					Integer iLate = new Integer(late); 
					if (!getLateVector().contains(iLate)) getLateVector().addElement(iLate);
				}
			}
		}

		// Dispatcher numbers are replaced wholesale; each "i" child's raw text becomes one
		// DispatcherPhoneNumberData, with no check for blanks or duplicates.
		if (pNode != null) {
			processed = true;
			getDispatcherPhoneNumberVector().removeAllElements();
			childCount = pNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = pNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
					DispatcherPhoneNumberData dispatcherPhoneNumberData = new DispatcherPhoneNumberData(node.getText());
					getDispatcherPhoneNumberVector().addElement(dispatcherPhoneNumberData);
				}
			}
		}

		// These defaults hold when the message has no "f" section: persistent but with no filters.
		// The FilterList calls below then disable and hide the filter list on every message
		// without an "f" section.
		boolean isFilterPersistent = true;
		boolean hasFilters = false;
		if (fNode != null) {
			processed = true;
			// The filter form's positions are emptied before reading, so a section with no known
			// codes leaves it empty.
			OrderFilterListForm.getInstance().insureVectorPositions().removeAllElements();
			MessageNode filterNode = null;
			childCount = fNode.getChildCount();
			boolean hasExtendedFilter = false;
			// Scans the section header: "ee" gives the persistence flag, and "d" or "ee" marks the
			// extended layout, in which only the children of an "e" node are filter items.
			for (int i = 0; i < childCount; i++) {
				MessageNode node = fNode.getChild(i);
				if (node == null) continue;
				String itemBaseName = node.getName();
				if (Utilities.isStringEmpty(itemBaseName, true)) continue;
				if (Comparator.compare(itemBaseName, "ee") == Comparator.RESULT_EQUAL) {
					// "ee" text is read as a boolean with false as fallback, so an unparseable
					// value makes the filter list non-persistent.
					isFilterPersistent = Utilities.stringToBoolean(node.getText(), false);
					hasExtendedFilter = true;
				} else if (Comparator.compare(itemBaseName, "e") == Comparator.RESULT_EQUAL) {
					filterNode = node;
				} else if (Comparator.compare(itemBaseName, "d") == Comparator.RESULT_EQUAL) {
					hasExtendedFilter = true;
				}
			}
			// WITHOUT EXTENDED DESCRIPTION THE ITEMS ARE PLACED DIRECTLY IN THE NODE
			if (!hasExtendedFilter) filterNode = fNode;
			if (filterNode != null) {
				childCount = filterNode.getChildCount();
				for (int i = 0; i < childCount; i++) {
					MessageNode node = filterNode.getChild(i);
					if (node == null) continue;
					String itemBaseName = node.getName();
					if (Utilities.isStringEmpty(itemBaseName, true)) continue;
					// Each "i" code maps to one filter key ("o" to "op", "s" to "os", and so on).
					// Unknown codes and repeats are skipped, and hasFilters turns true only when a
					// key is actually added: codes "o", "x", "o" give ["op"].
					if (Comparator.compare(itemBaseName, "i") == Comparator.RESULT_EQUAL) {
						String val = node.getText().trim().toLowerCase();
						if (Comparator.compare(val, "o") == Comparator.RESULT_EQUAL) {
							val = "op";
						} else if (Comparator.compare(val, "s") == Comparator.RESULT_EQUAL) {
							val = "os";
						} else if (Comparator.compare(val, "n") == Comparator.RESULT_EQUAL) {
							val = "nearsct";
						} else if (Comparator.compare(val, "e") == Comparator.RESULT_EQUAL) {
							val = "ok";
						} else if (Comparator.compare(val, "l") == Comparator.RESULT_EQUAL) {
							val = "radius";
						} else if (Comparator.compare(val, "c") == Comparator.RESULT_EQUAL) {
							val = "oo";
						} else if (Comparator.compare(val, "k") == Comparator.RESULT_EQUAL) {
							val = "kmcost";
						} else if (Comparator.compare(val, "r") == Comparator.RESULT_EQUAL) {
							val = "ol";
						} else {
							val = null;
						}
						if (!Utilities.isStringEmpty(val, false) && !OrderFilterListForm.getInstance().insureVectorPositions().contains(val)) {
							OrderFilterListForm.getInstance().insureVectorPositions().addElement(val);
							hasFilters = true;
						} 
					}
				}
			}
		}
		// The list stays enabled only if it already was and filters exist. It is visible only when
		// the section is persistent and has filters, so "ee" set to false hides it even when it
		// has items.
		FilterList.getInstance().setEnabled(FilterList.getInstance().isEnabled() && hasFilters);
		FilterList.getInstance().setVisible(isFilterPersistent && hasFilters);
		StatusForm.getInstance().filterChanged();

		// Sort section: the same layout as the filter section, except that "d" also carries a
		// Base64 XML sort definition that can replace the whole SortList.
		boolean isSortPersistent = true;
		boolean hasSorts = false;
		SortList parsedSortList = null;
		if (sNode != null) {
			processed = true;
			// The sort form's positions are emptied before reading.
			OrderSortListForm.getInstance().insureVectorPositions().removeAllElements();
			MessageNode sortNode = null;
			childCount = sNode.getChildCount();
			boolean hasExtendedSort = false;
			String xmlSortBase64Data = null;
			for (int i = 0; i < childCount; i++) {
				MessageNode node = sNode.getChild(i);
				if (node == null) continue;
				String itemBaseName = node.getName();
				if (Utilities.isStringEmpty(itemBaseName, true)) continue;
				if (Comparator.compare(itemBaseName, "ee") == Comparator.RESULT_EQUAL) {
					isSortPersistent = Utilities.stringToBoolean(node.getText(), false);
					hasExtendedSort = true;
				} else if (Comparator.compare(itemBaseName, "e") == Comparator.RESULT_EQUAL) {
					sortNode = node;
				} else if (Comparator.compare(itemBaseName, "d") == Comparator.RESULT_EQUAL) {
					hasExtendedSort = true;
					// "d" both switches to the extended layout and supplies the nested sort
					// definition.
					xmlSortBase64Data = node.getText();
				}
			}
			// WITHOUT EXTENDED DESCRIPTION THE ITEMS ARE PLACED DIRECTLY IN THE NODE
			if (!hasExtendedSort) sortNode = sNode;
			if (sortNode != null) {
				childCount = sortNode.getChildCount();
				for (int i = 0; i < childCount; i++) {
					MessageNode node = sortNode.getChild(i);
					if (node == null) continue;
					String itemBaseName = node.getName();
					if (Utilities.isStringEmpty(itemBaseName, true)) continue;
					// Sort codes map to keys the same way as filter codes, with "d" here mapping
					// to "ordt"; unknown codes and repeats are skipped.
					if (Comparator.compare(itemBaseName, "i") == Comparator.RESULT_EQUAL) {
						String val = node.getText().trim().toLowerCase();
						if (Comparator.compare(val, "o") == Comparator.RESULT_EQUAL) {
							val = "op";
						} else if (Comparator.compare(val, "c") == Comparator.RESULT_EQUAL) {
							val = "oo";
						} else if (Comparator.compare(val, "k") == Comparator.RESULT_EQUAL) {
							val = "kmcost";
						} else if (Comparator.compare(val, "r") == Comparator.RESULT_EQUAL) {
							val = "ol";
						} else if (Comparator.compare(val, "d") == Comparator.RESULT_EQUAL) {
							val = "ordt";
						} else {
							val = null;
						}
						if (!Utilities.isStringEmpty(val, false) && !OrderSortListForm.getInstance().insureVectorPositions().contains(val)) {
							OrderSortListForm.getInstance().insureVectorPositions().addElement(val);
							hasSorts = true;
						} 
					}
				}
			}
			// The nested definition is decoded and parsed into the default sort list from
			// OrderListForm. If parsing fails the candidate is dropped, and a parsed list that is
			// enabled but empty is disabled.
			if (hasExtendedSort && !Utilities.isStringEmpty(xmlSortBase64Data, false)) {
				try {
					byte[] xmlSortByteArray = null;
					xmlSortByteArray = Utilities.base64Decode(xmlSortBase64Data);
					Utilities.log(new String(xmlSortByteArray, "UTF-8")); // DEBUG
					if (xmlSortByteArray != null) {
						parsedSortList = OrderListForm.getSortListDefault();
						if (parsedSortList.parse(PlatformUtilities.parseXML(xmlSortByteArray, "UTF-8"))) {
							if (parsedSortList.isEnabled()) parsedSortList.setEnabled(!parsedSortList.isEmpty());
						} else {
							parsedSortList = null;
						}
					}
				} catch (Exception e) {
					// A SORT LIST OBTAINED BEFORE THE FAILURE IS KEPT
				}
			}
		}

		// A parsed definition refreshes the preliminary order list before the shared SortList is
		// changed.
		if (parsedSortList != null) OrderListForm.getInstancePreliminary().sortChanged();
		// Without a parsed definition, or when the section is persistent, has sort keys and the
		// list is already visible, the existing SortList only has its enabled and visible flags
		// narrowed as for filters. Otherwise the parsed list replaces it, and visibility follows
		// the persistence flag alone.
		if ((parsedSortList == null) || (isSortPersistent && hasSorts && SortList.getInstance().isVisible())) {
			SortList.getInstance().setEnabled(SortList.getInstance().isEnabled() && hasSorts);
			SortList.getInstance().setVisible(isSortPersistent && hasSorts);
		} else {
			SortList.getInstance().set(parsedSortList);
			SortList.getInstance().setVisible(isSortPersistent);
		}
		// The hot order list is told about sorting on every call, with or without an "s" section.
		OrderListForm.getInstanceHot().sortChanged();

		// Options menu section. Whether BUSY was present is recorded before the positions are
		// emptied, so a change can be reported after the new list is read.
		if (iNode != null) {
			processed = true;
			boolean isBusyOn = OptionsForm.getInstance().vectorPositionsContains(OptionsForm.BUSY);
			OptionsForm.getInstance().insureVectorPositions().removeAllElements();
			childCount = iNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = iNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				// Each "i" code maps to one OptionsForm position constant; unknown codes and
				// repeats are skipped, so the menu follows the order of the codes in the message.
				if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
					String val = node.getText().trim().toLowerCase();
					if (Comparator.compare(val, "i") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.SECTOR_ON;
					} else if (Comparator.compare(val, "t") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.SECTOR_OFF;
					} else if (Comparator.compare(val, "m") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.SECTOR_MOVE_DOWN;
					} else if (Comparator.compare(val, "o") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.ORDER;
					} else if (Comparator.compare(val, "f") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.FILTER;
					} else if (Comparator.compare(val, "s") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.SORT;
					} else if (Comparator.compare(val, "d") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.DANGER;
					} else if (Comparator.compare(val, "c") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.COMMUNICATION;
					} else if (Comparator.compare(val, "e") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.EXIT;
					} else if (Comparator.compare(val, "g") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.SETTINGS;
					} else if (Comparator.compare(val, "r") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.TAXIMETER;
					} else if (Comparator.compare(val, "n") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.NAVIGATOR;
					} else if (Comparator.compare(val, "b") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.BUSY;
					} else if (Comparator.compare(val, "u") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.FUEL;
					} else if (Comparator.compare(val, "a") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.FINANCES;
					} else {
						val = null;
					}
					if (!Utilities.isStringEmpty(val, false) && !OptionsForm.getInstance().insureVectorPositions().contains(val)) OptionsForm.getInstance().insureVectorPositions().addElement(val);
				}
			}
			// After login, the status form is told only when this message added or removed BUSY.
			if (getLoginSuccess()) { // CHECK BUSY  
				boolean isNowBusyOn = OptionsForm.getInstance().vectorPositionsContains(OptionsForm.BUSY);
				if (isBusyOn != isNowBusyOn) StatusForm.getInstance().busyEnabledChanged();
			}
		}

		// Order form section: positions are emptied and refilled from "i" codes mapped to position
		// constants, skipping unknown codes and repeats as in the options menu.
		if (oNode != null) {
			processed = true;
			OrderForm.getInstance().insureVectorPositions().removeAllElements();
			childCount = oNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = oNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
					String val = node.getText().trim().toLowerCase();
					if (Comparator.compare(val, "c") == Comparator.RESULT_EQUAL) {
						val = OrderForm.CLOSE;
					} else if (Comparator.compare(val, "l") == Comparator.RESULT_EQUAL) {
						val = OrderForm.LATE;
					} else if (Comparator.compare(val, "m") == Comparator.RESULT_EQUAL) {
						val = OrderForm.MAP;
					} else if (Comparator.compare(val, "t") == Comparator.RESULT_EQUAL) {
						val = OrderForm.TAKE_OUT_PASSANGERS;
					} else if (Comparator.compare(val, "w") == Comparator.RESULT_EQUAL) {
						val = OrderForm.WITH_PASSANGERS;
					} else if (Comparator.compare(val, "a") == Comparator.RESULT_EQUAL) {
						val = OrderForm.ARRIVED;
					} else if (Comparator.compare(val, "x") == Comparator.RESULT_EQUAL) {
						val = OrderForm.ACCIDENTLY;
					} else if (Comparator.compare(val, "e") == Comparator.RESULT_EQUAL) {
						val = OrderForm.ROUTE_EXTEND;
					} else if (Comparator.compare(val, "p") == Comparator.RESULT_EQUAL) {
						val = OrderForm.PHONE_NUMBERS;
					} else if (Comparator.compare(val, "g") == Comparator.RESULT_EQUAL) {
						val = OrderForm.MESSAGES;
					} else if (Comparator.compare(val, "r") == Comparator.RESULT_EQUAL) {
						val = OrderForm.TAXIMETER;
					} else if (Comparator.compare(val, "n") == Comparator.RESULT_EQUAL) {
						val = OrderForm.NAVIGATOR;
					} else if (Comparator.compare(val, "o") == Comparator.RESULT_EQUAL) {
						val = OptionsForm.COMMUNICATION;
					} else if (Comparator.compare(val, "f") == Comparator.RESULT_EQUAL) {
						val = OrderForm.CALL_CLIENT_TRANSFER;
					} else if (Comparator.compare(val, "i") == Comparator.RESULT_EQUAL) {
						val = OrderForm.IDLE;
					} else if (Comparator.compare(val, "u") == Comparator.RESULT_EQUAL) {
						val = OrderForm.AUTOMATIC_IDLE;
					} else if (Comparator.compare(val, "d") == Comparator.RESULT_EQUAL) {
						val = OrderForm.ADD_POINT;
					} else if (Comparator.compare(val, "b") == Comparator.RESULT_EQUAL) {
						val = OrderForm.CANCEL_CLIENT;
					} else {
						val = null;
					}
					if (!Utilities.isStringEmpty(val, false) && !OrderForm.getInstance().insureVectorPositions().contains(val)) OrderForm.getInstance().insureVectorPositions().addElement(val);
				}
			}
		}

		// Taximeter section. taxi.clear() resets the whole taximeter, including markups, minimal
		// net, car types and sector groups, so anything the section leaves out returns to its
		// default.
		if (rNode != null) {
			processed = true;
			Taximeter taxi = getTaximeter();
			if (taxi != null) {
				taxi.clear();
				
				childCount = rNode.getChildCount();
				MessageNode sgNode = null;
				MessageNode sgfNode = null;
				MessageNode cntrNode = null;
				MessageNode ctNode = null;
				boolean isCarTypeListFull = false;
				// First pass over the children, with names trimmed and lowercased. Plain values go
				// straight to string setters, "mn", "mu" and "cntrrt" are read in place, and the
				// sector group and car type nodes are only kept for the passes below.
				for (int i = 0; i < childCount; i++) {
					MessageNode node = rNode.getChild(i);
					if (node == null) continue;
					String baseName = node.getName();
					if (Utilities.isStringEmpty(baseName, true)) continue;
					baseName = baseName.trim().toLowerCase();
					
					if (Comparator.compare(baseName, "e") == Comparator.RESULT_EQUAL) {
						taxi.setEnabled(node.getText());
					} else if (Comparator.compare(baseName, "tp") == Comparator.RESULT_EQUAL) {
						taxi.setParameters(node.getText());
					} else if (Comparator.compare(baseName, "os") == Comparator.RESULT_EQUAL) {
						taxi.setOnStreetOrderParameters(node.getText());
					} else if (Comparator.compare(baseName, "asg") == Comparator.RESULT_EQUAL) {
						taxi.setAutomaticSectorGroupEnabled(node.getText());
					} else if (Comparator.compare(baseName, "li") == Comparator.RESULT_EQUAL) {
						taxi.setLocationUpdateInterval(node.getText());
					} else if (Comparator.compare(baseName, "t") == Comparator.RESULT_EQUAL) {
						taxi.setTariff(node.getText());
					} else if (Comparator.compare(baseName, "mt") == Comparator.RESULT_EQUAL) {
						taxi.setMinimalType(node.getText());
					} else if (Comparator.compare(baseName, "md") == Comparator.RESULT_EQUAL) {
						taxi.setMinimalDistance(node.getText());
					} else if (Comparator.compare(baseName, "ma") == Comparator.RESULT_EQUAL) {
						taxi.setMinimalAmount(node.getText());
					} else if (Comparator.compare(baseName, "ms") == Comparator.RESULT_EQUAL) {
						taxi.setMinimalSeating(node.getText());
					} else if (Comparator.compare(baseName, "mn") == Comparator.RESULT_EQUAL) {
						// Minimal net: each "i" child with at least one known sub-child becomes a
						// MinimalNetItem added to the taximeter's list; items without a known
						// sub-child are dropped.
						int nodeChildCount = node.getChildCount();
						for (int j = 0; j < nodeChildCount; j++) {
							MessageNode itemNode = node.getChild(j);
							if (itemNode == null) continue;
							String itemBaseName = itemNode.getName();
							if (Utilities.isStringEmpty(itemBaseName, true)) continue;
							itemBaseName = itemBaseName.trim().toLowerCase();
							if (Comparator.compare(itemBaseName, "i") == Comparator.RESULT_EQUAL) {
								Taximeter.MinimalNetItem minimalNetItem = new Taximeter.MinimalNetItem();
								int itemChildCount = itemNode.getChildCount();
								boolean isChange = false;
								for (int k = 0; k < itemChildCount; k++) {
									MessageNode subNode = itemNode.getChild(k);
									if (subNode == null) continue;
									String subName = subNode.getName();
									if (Utilities.isStringEmpty(subName, true)) continue;
									subName = subName.trim().toLowerCase();
									if (Comparator.compare(subName, "d") == Comparator.RESULT_EQUAL) {
										isChange = true;
										minimalNetItem.setDistance(subNode.getText());
									} else if (Comparator.compare(subName, "a") == Comparator.RESULT_EQUAL) {
										isChange = true;
										// An "a" sub-child switches the taximeter to net mode by
										// OR-ing PARAMETER_NET and PARAMETER_NET_FULLROUTE, so
										// parameters 1 become 13 (1 | 4 | 8), and sets the item's
										// parameters to PARAMETER_MINIMAL. A "p" sub-child after
										// it overwrites those item parameters, and a later "tp"
										// child overwrites the taximeter bits.
										taxi.setParameters(taxi.getParameters() | Taximeter.PARAMETER_NET | Taximeter.PARAMETER_NET_FULLROUTE);
										minimalNetItem.setMinimal(subNode.getText());
										minimalNetItem.setParameters(Taximeter.MinimalNetItem.PARAMETER_MINIMAL);
									} else if (Comparator.compare(subName, "p") == Comparator.RESULT_EQUAL) {
										isChange = true;
										minimalNetItem.setParameters(subNode.getText());
									} else if (Comparator.compare(subName, "t") == Comparator.RESULT_EQUAL) {
										isChange = true;
										minimalNetItem.setTariff(subNode.getText());
									} else if (Comparator.compare(subName, "ct") == Comparator.RESULT_EQUAL) {
										isChange = true;
										minimalNetItem.setCountryTariff(subNode.getText());
									} else if (Comparator.compare(subName, "ctrt") == Comparator.RESULT_EQUAL) {
										isChange = true;
										minimalNetItem.setCountryRoundTripTariff(subNode.getText());
									} else if (Comparator.compare(subName, "m") == Comparator.RESULT_EQUAL) {
										isChange = true;
										minimalNetItem.setMinimal(subNode.getText());
									}
								}
								if (isChange) taxi.insureMinimalNet().addElement(minimalNetItem);
							}
						}
					} else if (Comparator.compare(baseName, "we") == Comparator.RESULT_EQUAL) {
						taxi.setWaitEnabled(node.getText());
					} else if (Comparator.compare(baseName, "wa") == Comparator.RESULT_EQUAL) {
						taxi.setWaitAmount(node.getText());
					} else if (Comparator.compare(baseName, "ws") == Comparator.RESULT_EQUAL) {
						taxi.setWaitSpeed(node.getText());
					} else if (Comparator.compare(baseName, "ia") == Comparator.RESULT_EQUAL) {
						taxi.setIdleAmount(node.getText());
					} else if (Comparator.compare(baseName, "is") == Comparator.RESULT_EQUAL) {
						taxi.setIdleSpeed(node.getText());
					} else if (Comparator.compare(baseName, "ifi") == Comparator.RESULT_EQUAL) {
						taxi.setIdleFreeInterval(node.getText());
					} else if (Comparator.compare(baseName, "iosi") == Comparator.RESULT_EQUAL) {
						taxi.setIdleOverSpeedInterval(node.getText());
					} else if (Comparator.compare(baseName, "wfi") == Comparator.RESULT_EQUAL) {
						taxi.setWaitFreeInterval(node.getText());
					} else if (Comparator.compare(baseName, "mu") == Comparator.RESULT_EQUAL) {
						// Markups: each "i" child with a known sub-child becomes a MarkupItem. The
						// amount is converted only after all sub-children are read, so the order
						// of "t" and "a" does not matter.
						int nodeChildCount = node.getChildCount();
						for (int j = 0; j < nodeChildCount; j++) {
							MessageNode itemNode = node.getChild(j);
							if (itemNode == null) continue;
							String itemBaseName = itemNode.getName();
							if (Utilities.isStringEmpty(itemBaseName, true)) continue;
							itemBaseName = itemBaseName.trim().toLowerCase();
							if (Comparator.compare(itemBaseName, "i") == Comparator.RESULT_EQUAL) {
								Taximeter.MarkupItem markupItem = new Taximeter.MarkupItem();
								int itemChildCount = itemNode.getChildCount();
								boolean isChange = false;
								for (int k = 0; k < itemChildCount; k++) {
									MessageNode subNode = itemNode.getChild(k);
									if (subNode == null) continue;
									String subName = subNode.getName();
									if (Utilities.isStringEmpty(subName, true)) continue;
									subName = subName.trim().toLowerCase();
									if (Comparator.compare(subName, "m") == Comparator.RESULT_EQUAL) {
										isChange = true;
										markupItem.setMask(subNode.getText());
									} else if (Comparator.compare(subName, "t") == Comparator.RESULT_EQUAL) {
										isChange = true;
										markupItem.setMode(subNode.getText());
									} else if (Comparator.compare(subName, "a") == Comparator.RESULT_EQUAL) {
										isChange = true;
										markupItem.setAmount(subNode.getText());
									} else if (Comparator.compare(subName, "n") == Comparator.RESULT_EQUAL) {
										isChange = true;
										markupItem.setName(subNode.getText());
									}
								}
								if (isChange) {
									// Coefficient modes carry percentages in the message:
									// processCoefficientValue turns 150 into 1.5, while 1.0 and -1
									// pass unchanged.
									int markupItemMode = markupItem.getMode();
									if (markupItemMode == Taximeter.TARIFF_MODE_COEFFICIENT || markupItemMode == Taximeter.TARIFF_MODE_COST_COEFFICIENT) markupItem.setAmount(Taximeter.processCoefficientValue(markupItem.getAmount()));
									taxi.insureMarkupList().addElement(markupItem);
								}
							}
						}
					} else if (Comparator.compare(baseName, "sg") == Comparator.RESULT_EQUAL) {
						sgNode = node;
					} else if (Comparator.compare(baseName, "sgf") == Comparator.RESULT_EQUAL) {
						sgfNode = node;
					} else if (Comparator.compare(baseName, "ct") == Comparator.RESULT_EQUAL) {
						// "ct" and "ctf" share one slot and the later one wins; the flag records
						// which name it was and is applied after the car types are read.
						ctNode = node;
						isCarTypeListFull = false;
					} else if (Comparator.compare(baseName, "ctf") == Comparator.RESULT_EQUAL) {
						ctNode = node;
						isCarTypeListFull = true;
					} else if (Comparator.compare(baseName, "smr") == Comparator.RESULT_EQUAL) {
						taxi.setStartMaximumRadius(node.getText());
					} else if (Comparator.compare(baseName, "cntr") == Comparator.RESULT_EQUAL) {
						cntrNode = node;
					} else if (Comparator.compare(baseName, "cntrrt") == Comparator.RESULT_EQUAL) {
						// Country round trip: "m" sets the mode (the coefficient mode when the
						// text does not parse) and "a" the value. The conversion runs after the
						// loop, so "m" may come after "a".
						int nodeChildCount = node.getChildCount();
						boolean isValuePresent = false;
						for (int j = 0; j < nodeChildCount; j++) {
							MessageNode itemNode = node.getChild(j);
							if (itemNode == null) continue;
							String itemBaseName = itemNode.getName();
							if (Utilities.isStringEmpty(itemBaseName, true)) continue;
							itemBaseName = itemBaseName.trim().toLowerCase();
							if (Comparator.compare(itemBaseName, "m") == Comparator.RESULT_EQUAL) {
								taxi.setCountryRoundTripMode(itemNode.getText());
							} else if (Comparator.compare(itemBaseName, "a") == Comparator.RESULT_EQUAL) {
								isValuePresent = true;
								taxi.setCountryRoundTripValue(itemNode.getText());
							}
						}
						// Without an "a" child both mode and value fall back to -1. With one, a
						// coefficient mode turns a value of 120 into 1.2.
						if (isValuePresent) {
							int mode = taxi.getCountryRoundTripMode();
							if (mode == Taximeter.TARIFF_MODE_COEFFICIENT || mode == Taximeter.TARIFF_MODE_COST_COEFFICIENT) taxi.setCountryRoundTripValue(Taximeter.processCoefficientValue(taxi.getCountryRoundTripValue()));
						} else {
							taxi.setCountryRoundTripMode(-1);
							taxi.setCountryRoundTripValue(-1.0);
						}
					}
				}

				// Second pass in the fixed order "sgf", "cntr", "sg". Generated ids depend on how
				// many groups already exist, so this order decides them: with one "sgf" group
				// already added, the next generated id is -2.
				for (int i = 0; i < 3; i++) {
					MessageNode node = null;
					switch (i) {
					case 0:
						node = sgfNode;
						break;
					case 1:
						node = cntrNode;
						break;
					case 2:
						node = sgNode;
						break;
					}
					if (node != null) {
						childCount = node.getChildCount();
						for (int j = 0; j < childCount; j++) {
							MessageNode itemNode = node.getChild(j);
							if (itemNode == null) continue;
							String baseName = itemNode.getName();
							if (Utilities.isStringEmpty(baseName, true)) continue;
							baseName = baseName.trim().toLowerCase();
							switch (i) {
							case 0: 
							// "sgf" and "sg" items share one reader: "id", "n", "p", "m", "a",
							// "md" and "moc" fill single values, and "e" lists sector ids.
							case 2: { //sg
								if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
									int itemChildCount = itemNode.getChildCount();
									int id = 0;
									int parameters = 0;
									int mode = -1;
									String amount = null;
									String name = null;
									Set<Integer> sectorSet = null;
									double minimalDistance = 0.0;
									double minimalOrderCost = -1.0;
									for (int k = 0; k < itemChildCount; k++) {
										MessageNode subNode = itemNode.getChild(k);
										if (subNode == null) continue;
										String subName = subNode.getName();
										if (Utilities.isStringEmpty(subName, true)) continue;
										subName = subName.trim().toLowerCase();
										if (Comparator.compare(subName, "id") == Comparator.RESULT_EQUAL) {
											// An absent or unparseable id stays 0, which leads to
											// a generated negative id below.
											id = Utilities.stringToInteger(subNode.getText(), 0);
										} else if (Comparator.compare(subName, "n") == Comparator.RESULT_EQUAL) {
											name = subNode.getText();
										} else if (Comparator.compare(subName, "p") == Comparator.RESULT_EQUAL) {
											parameters = Utilities.stringToInteger(subNode.getText(), 0);
										} else if (Comparator.compare(subName, "m") == Comparator.RESULT_EQUAL) {
											mode = Utilities.stringToInteger(subNode.getText(), -1);
										} else if (Comparator.compare(subName, "a") == Comparator.RESULT_EQUAL) {
											amount = subNode.getText();
										} else if (Comparator.compare(subName, "e") == Comparator.RESULT_EQUAL) {
											int subNodeChildCount = subNode.getChildCount();
											for (int m = 0; m < subNodeChildCount; m++) {
												MessageNode subSubNode = subNode.getChild(m);
												if (subSubNode == null) continue;
												String subSubName = subSubNode.getName();
												if (Utilities.isStringEmpty(subSubName, true)) continue;
												subSubName = subSubName.trim().toLowerCase();
												if (Comparator.compare(subSubName, "i") == Comparator.RESULT_EQUAL) {
													// A sector id that Utilities.isIntegerPositive
													// accepts is kept; any other, including text that
													// does not parse, is stored as sector 0.
													int sectorId = Utilities.stringToInteger(subSubNode.getText(), -1);
													if (sectorSet == null) sectorSet = new HashSet<>();
													sectorSet.add(Utilities.isIntegerPositive(sectorId) ? sectorId : 0); 
												}
											}
										} else if (Comparator.compare(subName, "md") == Comparator.RESULT_EQUAL) {
											// Absent values leave a minimal distance of 0.0 and a
											// minimal order cost of -1.0, the same values
											// SectorGroupItem.clear uses.
											minimalDistance = Utilities.stringToDouble(subNode.getText(), 0.0);
										} else if (Comparator.compare(subName, "moc") == Comparator.RESULT_EQUAL) {
											minimalOrderCost = Utilities.stringToDouble(subNode.getText(), -1.0);
										}
									}
									// Every "sg" group also covers sector 0 and gets the 0x200
									// parameter bit. An "sgf" group with no sector at all is
									// skipped; the break leaves only the inner switch, and the
									// loop moves on to the next child.
									if (i == 2) {
										if (sectorSet == null) sectorSet = new HashSet<>();
										sectorSet.add(0);
										parameters |= 0x200;
									} else {
										if (sectorSet == null || sectorSet.isEmpty()) break;
									}
									Taximeter.SectorGroupItem sectorGroupItem = new Taximeter.SectorGroupItem();
									// A server id that Utilities.isIntegerPositive accepts is
									// kept; otherwise the id is minus the current group count
									// minus one. The first generated id is -1, the next -2, and
									// generated ids stay apart from server ids.
									sectorGroupItem.setId(Utilities.isIntegerPositive(id) ? id : -(taxi.sectorGroupVector == null ? 0 : taxi.sectorGroupVector.size()) - 1);
									sectorGroupItem.setName(name);
									sectorGroupItem.setParameters(parameters);
									sectorGroupItem.setMode(mode);
									// For coefficient modes the amount text is a percentage ("150"
									// gives 1.5, empty gives 1.0). For any other mode, including
									// the -1 left when "m" is absent, it is read as a plain number
									// with 0.0 as fallback.
									sectorGroupItem.setAmount((mode != Taximeter.TARIFF_MODE_COEFFICIENT && mode != Taximeter.TARIFF_MODE_COST_COEFFICIENT)?Utilities.stringToDouble(amount, 0.0):Taximeter.processCoefficientStringValue(amount));
									sectorGroupItem.setSectorSet(sectorSet);
									// The vector is created lazily on the first group, since
									// taxi.clear() dropped it to null.
									if (taxi.sectorGroupVector == null) taxi.sectorGroupVector = new Vector<Taximeter.SectorGroupItem>();
									taxi.sectorGroupVector.add(sectorGroupItem);
									// Set after the add; the vector holds the same object, so
									// these values still reach the stored group.
									sectorGroupItem.setMinimalDistance(minimalDistance);
									sectorGroupItem.setMinimalOrderCost(minimalOrderCost);
								}
							} break;
							// Each known "cntr" child creates one group covering only sector 0,
							// with the 0x200 bit and a mode tied to the child name. Values that
							// would change nothing are skipped.
							case 1: { //cntr
								if (Comparator.compare(baseName, "t") == Comparator.RESULT_EQUAL) {
									double amount = Utilities.stringToDouble(itemNode.getText(), 0.0);
									// A negative base tariff is skipped, but 0 is kept, including
									// the 0 that unparseable text produces.
									if (amount < 0) continue;
									Taximeter.SectorGroupItem sectorGroupItem = new Taximeter.SectorGroupItem();
									sectorGroupItem.setId(-(taxi.sectorGroupVector == null ? 0 : taxi.sectorGroupVector.size()) - 1);
									sectorGroupItem.setParameters(0x200);
									sectorGroupItem.setMode(Taximeter.TARIFF_MODE_SIMPLE);
									sectorGroupItem.setAmount(amount);
									Set<Integer> sectorSet = new HashSet<>();
									sectorSet.add(0);
									sectorGroupItem.setSectorSet(sectorSet);
									if (taxi.sectorGroupVector == null) taxi.sectorGroupVector = new Vector<Taximeter.SectorGroupItem>();
									taxi.sectorGroupVector.add(sectorGroupItem);
								} else if (Comparator.compare(baseName, "ta") == Comparator.RESULT_EQUAL) {
									double amount = Utilities.stringToDouble(itemNode.getText(), 0.0);
									// An added tariff of 0 changes nothing and adds no group.
									if (amount == 0) continue;
									Taximeter.SectorGroupItem sectorGroupItem = new Taximeter.SectorGroupItem();
									sectorGroupItem.setId(-(taxi.sectorGroupVector == null ? 0 : taxi.sectorGroupVector.size()) - 1);
									sectorGroupItem.setParameters(0x200);
									sectorGroupItem.setMode(Taximeter.TARIFF_MODE_ADD);
									sectorGroupItem.setAmount(amount);
									Set<Integer> sectorSet = new HashSet<>();
									sectorSet.add(0);
									sectorGroupItem.setSectorSet(sectorSet);
									if (taxi.sectorGroupVector == null) taxi.sectorGroupVector = new Vector<Taximeter.SectorGroupItem>();
									taxi.sectorGroupVector.add(sectorGroupItem);
								} else if (Comparator.compare(baseName, "tc") == Comparator.RESULT_EQUAL) {
									double amount = Taximeter.processCoefficientStringValue(itemNode.getText());
									// A coefficient of exactly 1.0, from text "100" or empty text,
									// changes nothing and is skipped; "120" gives 1.2 and is kept.
									if (amount == Taximeter.DEFAULT_COEFFICIENT_VALUE) continue;
									Taximeter.SectorGroupItem sectorGroupItem = new Taximeter.SectorGroupItem();
									sectorGroupItem.setId(-(taxi.sectorGroupVector == null ? 0 : taxi.sectorGroupVector.size()) - 1);
									sectorGroupItem.setParameters(0x200);
									sectorGroupItem.setMode(Taximeter.TARIFF_MODE_COEFFICIENT);
									sectorGroupItem.setAmount(amount);
									Set<Integer> sectorSet = new HashSet<>();
									sectorSet.add(0);
									sectorGroupItem.setSectorSet(sectorSet);
									if (taxi.sectorGroupVector == null) taxi.sectorGroupVector = new Vector<Taximeter.SectorGroupItem>();
									taxi.sectorGroupVector.add(sectorGroupItem);
								} else if (Comparator.compare(baseName, "ca") == Comparator.RESULT_EQUAL) {
									double amount = Utilities.stringToDouble(itemNode.getText(), 0.0);
									// An added cost of 0 changes nothing and adds no group.
									if (amount == 0) continue;
									Taximeter.SectorGroupItem sectorGroupItem = new Taximeter.SectorGroupItem();
									sectorGroupItem.setId(-(taxi.sectorGroupVector == null ? 0 : taxi.sectorGroupVector.size()) - 1);
									sectorGroupItem.setParameters(0x200);
									sectorGroupItem.setMode(Taximeter.TARIFF_MODE_COST_ADD);
									sectorGroupItem.setAmount(amount);
									Set<Integer> sectorSet = new HashSet<>();
									sectorSet.add(0);
									sectorGroupItem.setSectorSet(sectorSet);
									if (taxi.sectorGroupVector == null) taxi.sectorGroupVector = new Vector<Taximeter.SectorGroupItem>();
									taxi.sectorGroupVector.add(sectorGroupItem);
								} else if (Comparator.compare(baseName, "cc") == Comparator.RESULT_EQUAL) {
									double amount = Taximeter.processCoefficientStringValue(itemNode.getText());
									// Same skip rule as "tc": a cost coefficient of 1.0 adds no
									// group.
									if (amount == Taximeter.DEFAULT_COEFFICIENT_VALUE) continue;
									Taximeter.SectorGroupItem sectorGroupItem = new Taximeter.SectorGroupItem();
									sectorGroupItem.setId(-(taxi.sectorGroupVector == null ? 0 : taxi.sectorGroupVector.size()) - 1);
									sectorGroupItem.setParameters(0x200);
									sectorGroupItem.setMode(Taximeter.TARIFF_MODE_COST_COEFFICIENT);
									sectorGroupItem.setAmount(amount);
									Set<Integer> sectorSet = new HashSet<>();
									sectorSet.add(0);
									sectorGroupItem.setSectorSet(sectorSet);
									if (taxi.sectorGroupVector == null) taxi.sectorGroupVector = new Vector<Taximeter.SectorGroupItem>();
									taxi.sectorGroupVector.add(sectorGroupItem);
								}
							} break;
							}
						}
					}
				}
				
				// Without a car type node the list is emptied and the full flag reset.
				if (ctNode == null) {
					taxi.clearCarTypeList();
				} else {
					childCount = ctNode.getChildCount();
					for (int i = 0; i < childCount; i++) {
						MessageNode node = ctNode.getChild(i);
						if (node == null) continue;
						String itemBaseName = node.getName();
						if (Utilities.isStringEmpty(itemBaseName, true)) continue;
						itemBaseName = itemBaseName.trim().toLowerCase();
						// Each "i" child with at least one known sub-child becomes a CarTypeItem.
						// Values go through the item's string setters, so coefficient children are
						// converted from percentages there.
						if (Comparator.compare(itemBaseName, "i") == Comparator.RESULT_EQUAL) {
							Taximeter.CarTypeItem carTypeItem = new Taximeter.CarTypeItem();
							int itemChildCount = node.getChildCount();
							boolean isItemContainsData = false;
							for (int j = 0; j < itemChildCount; j++) {
								MessageNode subNode = node.getChild(j);
								if (subNode == null) continue;
								String subItemBaseName = subNode.getName();
								if (Utilities.isStringEmpty(subItemBaseName, true)) continue;
								subItemBaseName = subItemBaseName.trim().toLowerCase();
								if (Comparator.compare(subItemBaseName, "id") == Comparator.RESULT_EQUAL) {
									carTypeItem.setId(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "is") == Comparator.RESULT_EQUAL) {
									carTypeItem.setIdStandard(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "nm") == Comparator.RESULT_EQUAL) {
									carTypeItem.setName(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "t") == Comparator.RESULT_EQUAL) {
									carTypeItem.setTariff(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "ta") == Comparator.RESULT_EQUAL) {
									carTypeItem.setTariffAdd(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "tc") == Comparator.RESULT_EQUAL) {
									carTypeItem.setTariffCoefficient(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "ca") == Comparator.RESULT_EQUAL) {
									carTypeItem.setCostAdd(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "cc") == Comparator.RESULT_EQUAL) {
									carTypeItem.setCostCoefficient(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "w") == Comparator.RESULT_EQUAL) {
									carTypeItem.setWaitAmount(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "wa") == Comparator.RESULT_EQUAL) {
									carTypeItem.setWaitAmountAdd(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "wc") == Comparator.RESULT_EQUAL) {
									carTypeItem.setWaitAmountCoefficient(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "mt") == Comparator.RESULT_EQUAL) {
									carTypeItem.setMinimalType(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "md") == Comparator.RESULT_EQUAL) {
									carTypeItem.setMinimalDistance(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "m") == Comparator.RESULT_EQUAL) {
									carTypeItem.setMinimalAmount(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "ma") == Comparator.RESULT_EQUAL) {
									carTypeItem.setMinimalAmountAdd(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "mc") == Comparator.RESULT_EQUAL) {
									carTypeItem.setMinimalAmountCoefficient(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "d") == Comparator.RESULT_EQUAL) {
									carTypeItem.setDefault(subNode.getText());
									isItemContainsData = true;
								} else if (Comparator.compare(subItemBaseName, "cntr") == Comparator.RESULT_EQUAL) {
									// A "cntr" sub-child reads mode and value. With a value,
									// coefficient modes are converted from percentages; without
									// one the mode becomes TARIFF_MODE_SIMPLE and the value -1.0,
									// unlike the taximeter-level round trip, which falls back to
									// mode -1.
									isItemContainsData = true;
									int subNodeChildCount = subNode.getChildCount();
									boolean isValuePresent = false;
									for (int k = 0; k < subNodeChildCount; k++) {
										MessageNode subNodeItem = subNode.getChild(k);
										if (subNodeItem == null) continue;
										String subNodeItemBaseName = subNodeItem.getName();
										if (Utilities.isStringEmpty(subNodeItemBaseName, true)) continue;
										subNodeItemBaseName = subNodeItemBaseName.trim().toLowerCase();
										if (Comparator.compare(subNodeItemBaseName, "m") == Comparator.RESULT_EQUAL) {
											carTypeItem.setCountryMode(subNodeItem.getText());
										} else if (Comparator.compare(subNodeItemBaseName, "a") == Comparator.RESULT_EQUAL) {
											isValuePresent = true;
											carTypeItem.setCountryValue(subNodeItem.getText());
										}
									}
									if (isValuePresent) {
										int mode = carTypeItem.getCountryMode();
										if (mode == Taximeter.TARIFF_MODE_COEFFICIENT || mode == Taximeter.TARIFF_MODE_COST_COEFFICIENT) carTypeItem.setCountryValue(Taximeter.processCoefficientValue(carTypeItem.getCountryValue()));
									} else {
										carTypeItem.setCountryMode(Taximeter.TARIFF_MODE_SIMPLE);
										carTypeItem.setCountryValue(-1.0);
									}
								} else if (Comparator.compare(subItemBaseName, "cntrrt") == Comparator.RESULT_EQUAL) {
									// The "cntrrt" sub-child follows the same rules as "cntr", for
									// the round-trip mode and value.
									isItemContainsData = true;
									int subNodeChildCount = subNode.getChildCount();
									boolean isValuePresent = false;
									for (int k = 0; k < subNodeChildCount; k++) {
										MessageNode subNodeItem = subNode.getChild(k);
										if (subNodeItem == null) continue;
										String subNodeItemBaseName = subNodeItem.getName();
										if (Utilities.isStringEmpty(subNodeItemBaseName, true)) continue;
										subNodeItemBaseName = subNodeItemBaseName.trim().toLowerCase();
										if (Comparator.compare(subNodeItemBaseName, "m") == Comparator.RESULT_EQUAL) {
											carTypeItem.setCountryRoundTripMode(subNodeItem.getText());
										} else if (Comparator.compare(subNodeItemBaseName, "a") == Comparator.RESULT_EQUAL) {
											isValuePresent = true;
											carTypeItem.setCountryRoundTripValue(subNodeItem.getText());
										}
									}
									if (isValuePresent) {
										int mode = carTypeItem.getCountryRoundTripMode();
										if (mode == Taximeter.TARIFF_MODE_COEFFICIENT || mode == Taximeter.TARIFF_MODE_COST_COEFFICIENT) carTypeItem.setCountryRoundTripValue(Taximeter.processCoefficientValue(carTypeItem.getCountryRoundTripValue()));
									} else {
										carTypeItem.setCountryRoundTripMode(Taximeter.TARIFF_MODE_SIMPLE);
										carTypeItem.setCountryRoundTripValue(-1.0);
									}
								} else if (Comparator.compare(subItemBaseName, "p") == Comparator.RESULT_EQUAL) {
									carTypeItem.setParameters(subNode.getText());
									isItemContainsData = true;
								}
							}
							// The item is added only when a known sub-child was present, even if
							// all its values failed to parse.
							if (isItemContainsData) taxi.insureCarTypeList().addElement(carTypeItem);
						}
					}
					// The flag is applied after the items, so it reflects whether the kept node
					// was "ctf".
					taxi.setCarTypeListFull(isCarTypeListFull);
				}
			}
		}
		
		// Navigator section: only an "e" child is read. The navigator is not cleared first, so
		// without that child its previous state stays.
		if (nNode != null) {
			processed = true;
			childCount = nNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = nNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				baseName = baseName.trim().toLowerCase();
				if (Comparator.compare(baseName, "e") == Comparator.RESULT_EQUAL) {
					getNavigator().setEnabled(node.getText());
				}
			}
		}
		
		// Starts from the caller's flag, so a message without a "g" section still requests a
		// tracking update when the flag is true and some section was processed.
		boolean isTrackingChanged = isUpdateTrackingLocationListener;
		if (gNode != null) {
			processed = true;
			// The tracking fields are not reset before reading, so an absent child keeps its old
			// value; unparseable text sets 0 or false.
			long oldTrackingLocationUpdateInterval = getTrackingLocationUpdateInterval();
			long oldTrackingLocationLogUpdateInterval = getTrackingLocationLogUpdateInterval();
			boolean oldTrackingLocationMandatory = isTrackingLocationMandatory();
			childCount = gNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = gNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				baseName = baseName.trim().toLowerCase();
				if (Comparator.compare(baseName, "i") == Comparator.RESULT_EQUAL) {
					setTrackingLocationUpdateInterval(node.getText());
				} else if (Comparator.compare(baseName, "li") == Comparator.RESULT_EQUAL) {
					setTrackingLocationLogUpdateInterval(node.getText());
				} else if (Comparator.compare(baseName, "m") == Comparator.RESULT_EQUAL) {
					setTrackingLocationMandatory(node.getText());
				}
			}
			// A change counts when the mandatory flag flips, when the update interval crosses
			// between zero and positive, or, while it is positive, when it or the log interval
			// changes or the log interval crosses zero. Interval 30 to 60 counts; log interval 10
			// to 20 with the update interval at 0 does not.
			if (isUpdateTrackingLocationListener)
				isTrackingChanged = (oldTrackingLocationMandatory != isTrackingLocationMandatory() 
						|| (oldTrackingLocationUpdateInterval > 0) != (getTrackingLocationUpdateInterval() > 0)
						|| 
						((getTrackingLocationUpdateInterval() > 0) && 
								(oldTrackingLocationUpdateInterval != getTrackingLocationUpdateInterval()
										|| ((oldTrackingLocationLogUpdateInterval > 0) != (getTrackingLocationLogUpdateInterval() > 0))
										|| ((getTrackingLocationLogUpdateInterval() > 0) && 
												(oldTrackingLocationLogUpdateInterval != getTrackingLocationLogUpdateInterval())
												))
											)
										);
		}
		
		// Sector section: an existing SectorDataList is updated in place; otherwise a new one is
		// filled first and installed only after parsing.
		if (cNode != null) {
			processed = true;
			SectorDataList sectorDataList = SectorDataList.getInstance(false);
			boolean isOldSectorDataList = (sectorDataList != null);
			if (!isOldSectorDataList) sectorDataList = new SectorDataList();
			sectorDataList.parse(cNode, true);
			if (!isOldSectorDataList) SectorDataList.setInstance(sectorDataList);
		}
		
		// Fuel section: each known child overwrites one fuel field, and fields without a child
		// keep their earlier values.
		if (uNode != null) {
			processed = true;
			childCount = uNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MessageNode node = uNode.getChild(i);
				if (node == null) continue;
				String baseName = node.getName();
				if (Utilities.isStringEmpty(baseName, true)) continue;
				baseName = baseName.trim().toLowerCase();
				if (Comparator.compare(baseName, "e") == Comparator.RESULT_EQUAL) {
					_isFuelEnabled = Utilities.stringToBoolean(node.getText(), false);
				} else if (Comparator.compare(baseName, "url") == Comparator.RESULT_EQUAL) {
					fuelURL = node.getText();
				} else if (Comparator.compare(baseName, "tp") == Comparator.RESULT_EQUAL) {
					fuelURLThemeParameter = node.getText();
				} else if (Comparator.compare(baseName, "td") == Comparator.RESULT_EQUAL) {
					fuelURLThemeDarkName = node.getText();
				} else if (Comparator.compare(baseName, "tl") == Comparator.RESULT_EQUAL) {
					fuelURLThemeLightName = node.getText();
				} else if (Comparator.compare(baseName, "lp") == Comparator.RESULT_EQUAL) {
					fuelURLLanguageParameter = node.getText();
				}
			}
		}
		
		// Runs only when something was processed. If location is available and the taximeter form
		// exists, it is refreshed, with its second argument true unless that form is closed or
		// stopped; then the tracking update runs when needed.
		if (processed) {
			if (PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION)) {
				TaximeterForm taximeterForm = TaximeterForm.getInstance();
				if (taximeterForm != null) taximeterForm.updateTaximeter(false, !(taximeterForm.isClosed() || taximeterForm.isStopped()));
			}
			if (isTrackingChanged) StatusForm.getInstance().updateTrackingLocation(true);
			return true;
		}
		return false;
	}
	
	/**
	 * Needs both the server flag and a non-empty URL.
	 */
	public boolean isFuelEnabled() {
		return (_isFuelEnabled && !Utilities.isStringEmpty(fuelURL, false));
	}

	/**
	 * Returns null when any argument is empty or the URL cannot be rebuilt. The query gains
	 * "&name=value" after an existing one, or "name=value" when there is none, so a query "a=1"
	 * with the pair ("t", "dark") becomes "a=1&t=dark". getQuery supplies the decoded query, and
	 * the five-argument URI constructor quotes illegal characters again.
	 */
	private static String appendURLQueryParameter(String url, String paramName, String paramValue) {
		if (Utilities.isStringEmpty(url, false) || Utilities.isStringEmpty(paramName, false) || Utilities.isStringEmpty(paramValue, false)) return null;
		try {
			URI uri = new URI(url);
			URI newUri = new URI(uri.getScheme(), 
					uri.getAuthority(), 
					uri.getPath(), 
					(Utilities.isStringEmpty(uri.getQuery(), false)?"":uri.getQuery() + "&") + paramName + "=" + paramValue,
					uri.getFragment());
			return newUri.toString();
		} catch (URISyntaxException urise) { 
			// Both catch branches only print the message, and the method then returns null.
			System.out.println("Malformed URL: " + urise.getMessage());
		} catch (Exception exc) { 
			System.out.println("Unnown exception while processing URL: " + exc.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Returns null unless fuel is enabled with a non-empty URL. A theme pair is appended first,
	 * its value being the light name when the theme is "THEME_FORM_LIGHT" and the dark name
	 * otherwise; then the locale's first two characters go under the language parameter.
	 */
	public String getFuelURL() {
		if (!_isFuelEnabled) return null;
		String url = fuelURL;
		if (Utilities.isStringEmpty(url, false)) return null;
		if (!Utilities.isStringEmpty(fuelURLThemeParameter, false)) {
			String themeValue = Comparator.compare(themeName, "THEME_FORM_LIGHT") == Comparator.RESULT_EQUAL ? 
					fuelURLThemeLightName :
						fuelURLThemeDarkName;
			// If the chosen theme value is empty, appendURLQueryParameter returns null, the
			// language step then also returns null, and the whole result is null.
			url = appendURLQueryParameter(url, fuelURLThemeParameter, themeValue);
		}
		if (!Utilities.isStringEmpty(fuelURLLanguageParameter, false) && !Utilities.isStringEmpty(locale, false)) {
			// Added only when both a language parameter name and a locale are set; a locale of
			// "ru_RU" sends "ru".
			url = appendURLQueryParameter(url, fuelURLLanguageParameter, locale.substring(0, 2));
		}
			
		return url;
	}
	
    public boolean isPaused() {
		return paused;
	}
	
	public void setPaused(boolean paused) {
		// Returns early on an unchanged value; the assignment is the only effect either way.
		if (this.paused == paused) return;
		this.paused = paused;
	}

    /**
     * Builds the stored message: operation id 2, a data node with "v" version, "x" platform text,
     * "a" login and "p" password, and an item list with server data, interface settings,
     * notifications, orders, messages, filter, sort, theme, locale, navigator and order mode.
     * parse reads the same names back.
     */
    protected String serialize() {
    	Message message = new Message();
    	message.setOperationId(2);
    	MessageNode messageNode;
    	messageNode = message.getDataNode();
    	if (messageNode == null) {
        	messageNode = new MessageNode();
        	message.setDataNode(messageNode);
    	}
    	messageNode.addChild("v", PlatformUtilities.getSoftwareVersion());
		String s = "android" + "/" + "lwuit";
		if (!Utilities.isStringEmpty(s,false)) messageNode.addChild("x",s);
    	// getLogin and getPassword give "" in place of null, so these children always carry text.
    	messageNode.addChild("a", getLogin());
    	messageNode.addChild("p", getPassword());
    	
    	messageNode = message.getItemListNode();
    	if (messageNode == null) {
    		messageNode = new MessageNode();
        	message.setItemListNode(messageNode);
    	}
		// The server list is created if needed; a null serialization adds nothing.
		MessageNode node = getServerDataList().serialize();
		if (node != null) {
			messageNode.addChild(node);
		}

		// The interface node carries no text of its own. Its children hold the font, the
		// full-screen mode and the three line-cut counts, which parse reads back by the same
		// names.
		node = messageNode.addChild(INTERFACE_DATA, null);
		if (node != null) {
			MessageNode child = InterfaceUtilities.serializeDefaultFont();
			if (child != null) {
				// The font node is renamed to FONT_DATA so parse can find it inside the interface
				// node.
				child.setName(FONT_DATA);
				node.addChild(child);
			}
			node.addChild(INTERFACE_PLATFORM, Integer.toString(ImplementationFactoryFullScreen.getInstanceFullScreen().getMode()));
			node.addChild(INTERFACE_ORDER_LIST_LINE_CUT_COUNT, Integer.toString(getOrderListLineCutCount()));
			node.addChild(INTERFACE_SECTOR_LIST_LINE_CUT_COUNT, Integer.toString(getSectorListLineCutCount()));
			node.addChild(INTERFACE_MESSAGE_LIST_LINE_CUT_COUNT, Integer.toString(getMessageListLineCutCount()));
		}
    	
		// Notification items go under a NOTIFICATION_DATA wrapper only when there are any, but the
		// settings value is always written.
		MessageNode child = NotificationDataList.getInstance().serialize();
		if (child != null) messageNode.addChild(NOTIFICATION_DATA).addChild(child);
		messageNode.addChild(NOTIFICATION_SETTINGS, Integer.toString(NotificationDataList.getInstance().getSettings()));

		// Orders and messages are wrapped under "olst" and MESSAGE_LIST; parse clears each list
		// and feeds it the wrapper's children.
		child = OrderDataList.getInstance().serialize();
		if (child != null) messageNode.addChild("olst").addChild(child);

		child = MessageDataList.getInstance().serialize();
		if (child != null) messageNode.addChild(MESSAGE_LIST).addChild(child);

		child = FilterList.getInstance().serialize();
		if (child != null) messageNode.addChild(child);

		child = SortList.getInstance().serialize();
		if (child != null) messageNode.addChild(child);

		// Theme and locale may be null; parse passes whatever text comes back to setThemeName and
		// setLocale.
		messageNode.addChild(THEME, getThemeName());
		
		messageNode.addChild(LOCALE, getLocale());
		// PlatformUtilities writes the navigator node, and parse hands a node named NAVIGATOR back
		// to PlatformUtilities together with the stored version.
		PlatformUtilities.serializePreferencesNavigatorNode(messageNode);
		// Written as decimal text; parse reads it through setOrderMode(String), which maps
		// unparseable text to 0.
		messageNode.addChild(ORDER_MODE_DATA, Integer.toString(getOrderMode()));

    	return message.serialize();
    }
	
    /**
     * Returns false for empty text or a message that does not parse; otherwise defers to
     * parse(Message).
     */
    public boolean parse(String msg) {
    	if (Utilities.isStringEmpty(msg,false)) return false;
    	
    	Message message = new Message();
    	boolean result = message.parse(msg);
    	if (!result) return false;
		
    	return parse(message);
    }
    
    /**
     * Reads the data node first, so the version is known before the item nodes that depend on it.
     * The stored login and password go through their setters and are normalized again.
     */
    public boolean parse(Message message) {
    	if (message == null) return false;
		
		String version = null;
    	MessageNode messageNode;
    	messageNode = message.getDataNode();
    	if (messageNode != null) {
    		int messageNodeChildCount = messageNode.getChildCount();
    		for (int i=0; i<messageNodeChildCount; i++) {
    			MessageNode node = messageNode.getChild(i);
    			if (node == null) continue;
    			String baseName = node.getName();
    			if (Utilities.isStringEmpty(baseName,true)) continue;
    			baseName = baseName.trim().toLowerCase();
    			if (Comparator.compare(baseName, "v") == Comparator.RESULT_EQUAL) {
    				// Kept as text for Utilities.versionStringCompare; it also selects the Android
    				// adjustments below.
    				version = node.getText();
    			} else if (Comparator.compare(baseName, "a") == Comparator.RESULT_EQUAL) {
    				setLogin(node.getText());
    			} else if (Comparator.compare(baseName, "p") == Comparator.RESULT_EQUAL) {
    				setPassword(node.getText());
    			}
    		}
    	}

    	messageNode = message.getItemListNode();
    	if (messageNode != null) {
    		int messageNodeChildCount = messageNode.getChildCount();
    		for (int i=0; i<messageNodeChildCount; i++) {
    			MessageNode node = messageNode.getChild(i);
    			if (node == null) continue;
    			String baseName = node.getName();
    			if (Utilities.isStringEmpty(baseName,true)) continue;
    			baseName = baseName.trim().toLowerCase();
    			// The server list is parsed while holding its own lock.
    			if (Comparator.compare(baseName, "srv") == Comparator.RESULT_EQUAL) {
    				synchronized(getServerDataList()) {
    					getServerDataList().parse(node);
    				}
    			} else if (Comparator.compare(baseName, FONT_DATA) == Comparator.RESULT_EQUAL) {
    				InterfaceUtilities.parseDefaultFont(node);
    			} else if (Comparator.compare(baseName, INTERFACE_DATA) == Comparator.RESULT_EQUAL) {
    				// Interface block: the font child and the platform child (INTERFACE_PLATFORM
    				// or "lwuit") are remembered and handled after the loop, while line-cut counts
    				// are applied as they appear.
    				MessageNode fontNode = null;
    				MessageNode platformNode = null;
    				int nodeChildCount = node.getChildCount();
    				for (int j=0; j<nodeChildCount; j++) {
    					MessageNode childNode = node.getChild(j);
    	    			if (childNode == null) continue;
    	    			String childBaseName = childNode.getName();
    	    			if (Utilities.isStringEmpty(childBaseName,true)) continue;
    	    			childBaseName = childBaseName.trim().toLowerCase();
    	    			if (Comparator.compare(childBaseName, FONT_DATA) == Comparator.RESULT_EQUAL) {
    	    				fontNode = childNode;
    	    			} else if (Comparator.compare(childBaseName, INTERFACE_PLATFORM) == Comparator.RESULT_EQUAL 
    	    					|| Comparator.compare(childBaseName, "lwuit") == Comparator.RESULT_EQUAL) {
    	    				platformNode = childNode;
    	    			} else if (Comparator.compare(childBaseName, INTERFACE_ORDER_LIST_LINE_CUT_COUNT) == Comparator.RESULT_EQUAL) {
    	    				// Data stored by version 0.6.0 or earlier sets the order-list line cut
    	    				// to 0 instead of reading it.
    	    				if (Utilities.versionStringCompare(version, "0.6.0") <= 0) {
    	    					setOrderListLineCutCount(0);
    	    				} else {
    	    					setOrderListLineCutCount(childNode.getText());
    	    				}
    	    			} else if (Comparator.compare(childBaseName, INTERFACE_SECTOR_LIST_LINE_CUT_COUNT) == Comparator.RESULT_EQUAL) {
    	    				setSectorListLineCutCount(childNode.getText());
    	    			} else if (Comparator.compare(childBaseName, INTERFACE_MESSAGE_LIST_LINE_CUT_COUNT) == Comparator.RESULT_EQUAL) {
    	    				setMessageListLineCutCount(childNode.getText());
    	    			}
    				}
    				if (fontNode != null) InterfaceUtilities.parseDefaultFont(fontNode);
    				// Without a platform child the interface node's own text is read as the mode,
    				// with 0 as fallback.
    				if (platformNode != null) node = platformNode;
    				int platform = Utilities.stringToInteger(node.getText(), 0);
    				// On Android, data from versions before 0.4.0 gains BUTTON_LAYOUT_2_COLUMNS;
    				// up to 0.6.0 the ORDER_LIST_TAKE_BUTTON bit is cleared and ORDER_TAKE_MAP
    				// set; before 0.8.0 the message line cut goes to 0, overriding any value read
    				// in the loop above.
    				if (PlatformUtilities.getPlatform() == Application.PLATFORM_OS_ANDROID) {
    					if (Utilities.versionStringCompare(version, "0.4.0") < 0) platform |= ImplementationFactoryFullScreen.Mode.BUTTON_LAYOUT_2_COLUMNS;
    			    	if (Utilities.versionStringCompare(version, "0.6.0") <= 0) platform = (platform & ~ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) | ImplementationFactoryFullScreen.Mode.ORDER_TAKE_MAP;
    			    	if (Utilities.versionStringCompare(version, "0.8.0") < 0) setMessageListLineCutCount(0);
    				}
					// The adjusted mode replaces the full-screen mode as a whole.
					ImplementationFactoryFullScreen.getInstanceFullScreen().setMode(platform);
    			} else if (Comparator.compare(baseName, NOTIFICATION_DATA) == Comparator.RESULT_EQUAL) {
    				// The notification list is cleared, then children are offered in turn until
    				// one parse call returns true; the remaining children are not read.
    				synchronized(NotificationDataList.getInstance()) {
    					NotificationDataList.getInstance().clear();
    					int nodeChildCount = node.getChildCount();
    					for (int j=0; j<nodeChildCount; j++) {
    						if (NotificationDataList.getInstance().parse(node.getChild(j))) break;
    					}
    				}
    			} else if (Comparator.compare(baseName, NOTIFICATION_SETTINGS) == Comparator.RESULT_EQUAL) {
    				NotificationDataList.getInstance().setSettings(node.getText());
    			} else if (Comparator.compare(baseName, "olst") == Comparator.RESULT_EQUAL) {
    				// Same pattern for orders: clear, then stop at the first child the list
    				// accepts.
    				synchronized(OrderDataList.getInstance()) {
    					OrderDataList.getInstance().clear();
    					int nodeChildCount = node.getChildCount();
    					for (int j=0; j<nodeChildCount; j++) {
    						if (OrderDataList.getInstance().parse(node.getChild(j))) break;
    					}
    				}
    			} else if (Comparator.compare(baseName, MESSAGE_LIST) == Comparator.RESULT_EQUAL) {
    				// Same pattern for messages.
    				synchronized(MessageDataList.getInstance()) {
    					MessageDataList.getInstance().clear();
    					int nodeChildCount = node.getChildCount();
    					for (int j=0; j<nodeChildCount; j++) {
    						if (MessageDataList.getInstance().parse(node.getChild(j))) break;
    					}
    				}
    			} else if (Comparator.compare(baseName, FILTER) == Comparator.RESULT_EQUAL) {
    				// The filter list is parsed without clearing, while the sort list below is
    				// cleared before parsing.
    				synchronized(FilterList.getInstance()) {
    					FilterList.getInstance().parse(node);
    				}
    			} else if (Comparator.compare(baseName, SORT) == Comparator.RESULT_EQUAL) {
    				synchronized(SortList.getInstance()) {
    					SortList.getInstance().clear();
    					SortList.getInstance().parse(node);
    				}
    			} else if (Comparator.compare(baseName, THEME) == Comparator.RESULT_EQUAL) {
    				// Stored theme names are applied only on Android.
    				if (PlatformUtilities.getPlatform() == Application.PLATFORM_OS_ANDROID) {
        				setThemeName(node.getText());
    				}
    			} else if (Comparator.compare(baseName, LOCALE) == Comparator.RESULT_EQUAL) {
    				setLocale(node.getText());
    			} else if (Comparator.compare(baseName, NAVIGATOR) == Comparator.RESULT_EQUAL) {
    				// The navigator node is handed on with the stored version.
    				PlatformUtilities.parsePreferencesNavigatorNode(node, version);
    			} else if (Comparator.compare(baseName, ORDER_MODE_DATA) == Comparator.RESULT_EQUAL) {
    				setOrderMode(node.getText());
    			}
    		}
    	}
		
		// FIXES
    	if (PlatformUtilities.getPlatform() == Application.PLATFORM_OS_ANDROID) {
    		if (Utilities.versionStringCompare(version, "0.3.5") < 0) {
		    	if (getServerDataList().getTaxiServiceId() == 16)
		    		ImplementationFactoryFullScreen.getInstanceFullScreen().setMode(ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() & ~ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON);
		    	else 
		    		ImplementationFactoryFullScreen.getInstanceFullScreen().setMode(ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() | ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON);
    		}
    	}
		
    	// Returns true for any non-null message, even one with no recognized node.
    	return true;
    }
    
	/**
	 * Created on the first call and kept, so the same taximeter is shared by all callers.
	 */
	public Taximeter getTaximeter() {
		if (taximeterInstance == null) taximeterInstance = new Taximeter();
		return taximeterInstance;
	}

	/**
	 * Created on the first call and kept.
	 */
	public Navigator getNavigator() {
		if (navigatorInstance == null) navigatorInstance = new Navigator();
		return navigatorInstance;
	}

	public int getOrderListLineCutCount() {
		return orderListLineCutCount;
	}

	/**
	 * An unchanged count returns at once. After a successful login, a new count is pushed to the
	 * hot, preliminary and own order lists.
	 */
	public void setOrderListLineCutCount(int orderListLineCutCount) {
		if (this.orderListLineCutCount == orderListLineCutCount) return;
		this.orderListLineCutCount = orderListLineCutCount;
		if (getLoginSuccess()) {
			OrderListForm.getInstanceHot().setRowCount(orderListLineCutCount);
			OrderListForm.getInstancePreliminary().setRowCount(orderListLineCutCount);
			OrderListForm.getInstanceOwn().setRowCount(orderListLineCutCount);
		}
	}

	public void setOrderListLineCutCount(String orderListLineCutCount) {
		setOrderListLineCutCount(Utilities.stringToInteger(orderListLineCutCount, 0));
	}

	public int getSectorListLineCutCount() {
		return sectorListLineCutCount;
	}

	/**
	 * Same pattern for the sector list form.
	 */
	public void setSectorListLineCutCount(int sectorListLineCutCount) {
		if (this.sectorListLineCutCount == sectorListLineCutCount) return;
		this.sectorListLineCutCount = sectorListLineCutCount;
		if (getLoginSuccess()) SectorListForm.getInstance().setRowCount(sectorListLineCutCount);
	}

	public void setSectorListLineCutCount(String sectorListLineCutCount) {
		setSectorListLineCutCount(Utilities.stringToInteger(sectorListLineCutCount, 0));
	}

	public int getMessageListLineCutCount() {
		return messageListLineCutCount;
	}

	/**
	 * Same pattern for the general and per-order message list forms.
	 */
	public void setMessageListLineCutCount(int messageListLineCutCount) {
		if (this.messageListLineCutCount == messageListLineCutCount) return;
		this.messageListLineCutCount = messageListLineCutCount;
		if (getLoginSuccess()) {
			MessageListForm.getInstance().setRowCount(messageListLineCutCount);
			MessageListForm.getInstanceOrder().setRowCount(messageListLineCutCount);
		}
	}

	public void setMessageListLineCutCount(String messageListLineCutCount) {
		setMessageListLineCutCount(Utilities.stringToInteger(messageListLineCutCount, 0));
	}

	public int getPermanentBacklightLevel() {
		return permanentBacklightLevel;
	}

	public void setPermanentBacklightLevel(int permanentBacklightLevel) {
		// Values below the platform minimum or above the maximum are replaced by that bound.
		if (permanentBacklightLevel < PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_MINIMUM)
			permanentBacklightLevel = PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_MINIMUM;
		else if (permanentBacklightLevel > PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_MAXIMUM)
			permanentBacklightLevel = PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_MAXIMUM;
		
		this.permanentBacklightLevel = permanentBacklightLevel;
	}

	public void setPermanentBacklightLevel(String permanentBacklightLevel) {
		// Unparseable text gives the platform default, which then goes through the same clamping.
		setPermanentBacklightLevel(Utilities.stringToInteger(permanentBacklightLevel, PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_DEFAULT));
	}

	public long getTrackingLocationUpdateInterval() {
		return trackingLocationUpdateInterval;
	}

	public void setTrackingLocationUpdateInterval(long interval) {
		trackingLocationUpdateInterval = interval;
	}

	public void setTrackingLocationUpdateInterval(String interval) {
		// Unparseable text gives 0, which parseServerData treats as off when comparing intervals.
		setTrackingLocationUpdateInterval(Utilities.stringToLong(interval, 0));
	}

	public long getTrackingLocationLogUpdateInterval() {
		return trackingLocationLogUpdateInterval;
	}

	public void setTrackingLocationLogUpdateInterval(long interval) {
		trackingLocationLogUpdateInterval = interval;
	}

	public void setTrackingLocationLogUpdateInterval(String interval) {
		// Same fallback of 0 for the log interval.
		setTrackingLocationLogUpdateInterval(Utilities.stringToLong(interval, 0));
	}

	public boolean isTrackingLocationMandatory() {
		return trackingLocationMandatory;
	}

	public void setTrackingLocationMandatory(boolean isMandatory) {
		trackingLocationMandatory = isMandatory;
	}

	public void setTrackingLocationMandatory(String isMandatory) {
		// Unparseable text gives false.
		setTrackingLocationMandatory(Utilities.stringToBoolean(isMandatory, false));
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Inner class holding one enabled flag; parseServerData sets it from the "n" section, and a
	 * new instance starts disabled.
	 */
	public class Navigator {
		// VARIABLES
		private boolean enabled;
		
		// CONSTRUCTORS
		public Navigator() {
			super();
			clear();
		}

		// METHODS
	    public void clear() {
	    	enabled = false;
	    }

	    public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * Unparseable text gives false.
		 */
		public void setEnabled(String enabled) {
			this.setEnabled(Utilities.stringToBoolean(enabled, false));
		}
	}
	
	/**
	 * Tariff model filled by the "r" section of parseServerData. Its fields fall into live
	 * settings and default* values; clear and set take a flag that limits them to the default*
	 * values. Nested item and discount classes each copy through set(source), and a null source
	 * clears them.
	 */
	public static class Taximeter {
		// INFORMATION
		public static final double DEFAULT_COEFFICIENT_VALUE = 1.0;
		// MODE: DEFAULT
		public static final int TARIFF_MODE_SIMPLE = 0;
		// MODE: ADDITIVE
		public static final int TARIFF_MODE_ADD = 1;
		// MODE: MULTIPLIER
		public static final int TARIFF_MODE_COEFFICIENT = 2;
		// MODE: ADDITIVE COST
		public static final int TARIFF_MODE_COST_ADD = 3;
		// MODE: COST MULTIPLIER
		public static final int TARIFF_MODE_COST_COEFFICIENT = 4;
		// PARAMETER: NET APPLIED
		public static final int PARAMETER_NET = 4;
		// PARAMETER: FULLROUTE NET
		public static final int PARAMETER_NET_FULLROUTE = 8;
		// MINIMAL TYPE: SIMPLE
		public static final int MINIMAL_TYPE_ALL = 1;
		// MINIMAL TYPE: ON START ONLY
		public static final int MINIMAL_TYPE_START = 2;
		// ON STREET ORDER PARAMETER: NONE
		public static final int ON_STREET_ORDER_PARAMETER_NULL = 0;
		// ON STREET ORDER PARAMETER: REGISTER
		public static final int ON_STREET_ORDER_PARAMETER_REGISTER = 1;
		// DISCOUNT PLAN: BY VALUE PARAMETERS
		public static final int CLIENT_DISCOUNT_PLAN_VALUE_PARAMETER_MONEY = 1;
		// DISCOUNT PLAN: MODE: MINIMAL
		public static final int CLIENT_DISCOUNT_PLAN_PARAMETER_MINIMAL = 2;
		// DISCOUNT PLAN: MODE: ACCUMULATIVE
		public static final int CLIENT_DISCOUNT_PLAN_MODE_ACCUMULATIVE = 3;
		// DISCOUNT PLAN: DRIVER COMPENSATION
		public static final int CLIENT_DISCOUNT_PLAN_PARAMETER_DRIVER_COMPENSATION = 4;
		// DISCOUNT PLAN: DRIVER COMPENSATION MONEY
		public static final int CLIENT_DISCOUNT_PLAN_PARAMETER_DRIVER_COMPENSATION_MONEY = 8;
		// DISCOUNT PLAN: MODE: BONUS TRIP
		public static final int CLIENT_DISCOUNT_PLAN_MODE_BONUS_TRIP = 5;
		
		// VARIABLES
		// ENABLED
		private boolean enabled = false;
		// PARAMETERS
		private int parameters = 0;
		// ON STREET ORDER PARAMETERS
		private int onStreetOrderParameters = 0;
		// AUTOMATIC SECTOR GROUP
		private boolean automaticSectorGroupEnabled = false;
		// LOCATION UPDATE INTERVAL
		private long locationUpdateInterval = 0L;
		// TARIFF
		private double tariff = -1.0;
		// MINIMAL TYPE
		private int minimalType = MINIMAL_TYPE_START;
		// MINIMAL DISTANCE
		private double minimalDistance = 0.0;
		// MINIMAL AMOUNT
		private double minimalAmount = -1.0;
		// MINIMAL SEATING
		private double minimalSeating = -1.0;
		// MIMIMAL NET CALCULATION ENABLED
		private boolean minimalNetActive = false;
		// MIMIMAL NET VECTOR
		private Vector<MinimalNetItem> minimalNet = null;
		// WAIT ENABLED
		private boolean _isWaitEnabled = true;
		// WAIT AMOUNT
		private double waitAmount = -1.0;
		// WAIT SPEED
		private double waitSpeed = 0.0;
		// IDLE AMOUNT
		private double idleAmount = -1.0;
		// IDLE SPEED
		private double idleSpeed = 0.0;
		// IDLE FREE INTERVAL
		private long idleFreeInterval = 0L;
		// IDLE OVERSPEED AMOUNT INTERVAL
		private long idleOverSpeedInterval = 0L;
		// WAIT FREE INTERVAL
		private long waitFreeInterval = 0L;
		// COUNTRY ROUND TRIP MODE
		private int countryRoundTripMode = -1;
		// COUNTRY ROUND TRIP VALUE
		private double countryRoundTripValue = -1.0;
		// MARKUP LIST
		private Vector<MarkupItem> markupList = null;
		// SECTOR GROUPS
		private Vector<SectorGroupItem> sectorGroupVector = null;
		// CAR TYPES
		private Vector<CarTypeItem> carTypeList = null;
		/**
		 * True only when the list came from a "ctf" node; clearCarTypeList resets it.
		 */
		private boolean _isCarTypeListFull = false;
		// DISTANCE LIMIT
		private int startMaximumRadius = 0;
		
		/**
		 * The default* values start at -1 for tariff-like amounts and types, 0.0 for added amounts
		 * and 1.0 for coefficients. set copies the -1 style amounts only when the source value is
		 * not negative.
		 */
		private double defaultTariff = -1.0;
		private double defaultTariffAdd = 0.0;
		private double defaultTariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private double defaultCostAdd = 0.0;
		private double defaultCostCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private double defaultWaitAmount = -1.0;
		private double defaultWaitAmountAdd = 0.0;
		private double defaultWaitAmountCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private int defaultMinimalType = -1;
		private double defaultMinimalDistance = -1.0;
		private double defaultMinimalAmount = -1.0;
		private double defaultMinimalAmountAdd = 0.0;
		private double defaultMinimalAmountCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private double defaultCountryTariff = -1.0;
		private double defaultCountryTariffAdd = 0.0;
		private double defaultCountryTariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private double defaultCountryCostAdd = 0.0;
		private double defaultCountryCostCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private double defaultCountryRoundTripTariff = -1.0;
		private double defaultCountryRoundTripTariffAdd = 0.0;
		private double defaultCountryRoundTripTariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
		private double defaultCountryRoundTripCostAdd = 0.0;
		private double defaultCountryRoundTripCostCoefficient = DEFAULT_COEFFICIENT_VALUE;
		/**
		 * Discount plans are copied into objects owned by this taximeter, never by sharing the
		 * source's objects.
		 */
		private ClientDiscountPlanBase defaultClientDiscountPlanBase = null;
		private ClientDiscountPlanAccumulative defaultClientDiscountPlanAccumulative = null;
		private ClientDiscountPlanBonusTrip defaultClientDiscountPlanBonusTrip = null;
		private Vector<ClientDiscountCustom> defaultClientDiscountCustomVector = null;
		
		// UTILITY
		private static double processCoefficientStringValue(String value) {
			if (Utilities.isStringEmpty(value,false)) return DEFAULT_COEFFICIENT_VALUE;
			return processCoefficientValue(Utilities.stringToDouble(value, 1 / DEFAULT_COEFFICIENT_VALUE * 100));
		}

		// CONSTRUCTORS
		public Taximeter() {
			// Starts from clear(false), so every field has its reset value.
			super();
			clear();
		}

		/**
		 * Copy constructor; a null source leaves a fully cleared taximeter.
		 */
		public Taximeter(Taximeter source) {
			super();
			set(source);
		}

		// METHODS
		public void set(Taximeter source) {
			set(source,false);
		}

		/**
		 * Copies from source; with isDefaultsOnly true only the default* values, the base tariff
		 * and the discount plans are copied. A null source clears with the same flag. Lists are
		 * rebuilt from fresh item copies, skipping null items, so the two taximeters share no list
		 * or item.
		 */
		public void set(Taximeter source, boolean isDefaultsOnly) {
			if (source == null) {
				clear(isDefaultsOnly);
				return;
			}
			
			if (!isDefaultsOnly) {
				setEnabled(source.isEnabled());
				setParameters(source.getParameters());
				setOnStreetOrderParameters(source.getOnStreetOrderParameters());
				setLocationUpdateInterval(source.getLocationUpdateInterval());
				setMinimalType(source.getMinimalType());
				// Amounts are copied only when the source value is zero or more, so a -1 in the
				// source keeps this taximeter's own value.
				if (source.getMinimalAmount() >= 0) setMinimalAmount(source.getMinimalAmount());
				if (source.getMinimalSeating() >= 0) setMinimalSeating(source.getMinimalSeating());
				setMinimalDistance(source.getMinimalDistance());

				// The target list is emptied before copying, so items already here do not remain
				// beside the copies.
				clearMinimalNet();
				Vector<MinimalNetItem> sourceMinimalNet = source.getMinimalNet();
				if (sourceMinimalNet != null && !sourceMinimalNet.isEmpty()) {
					Enumeration<Taximeter.MinimalNetItem> e = sourceMinimalNet.elements();
					while (e.hasMoreElements()) {
						Taximeter.MinimalNetItem item = e.nextElement();
						if (item == null) continue;
						insureMinimalNet().addElement(new Taximeter.MinimalNetItem(item));
					}
				}

				setWaitEnabled(source.isWaitEnabled());
				if (source.getWaitAmount() >= 0) setWaitAmount(source.getWaitAmount());
				setWaitSpeed(source.getWaitSpeed());
				if (source.getIdleAmount() >= 0) setIdleAmount(source.getIdleAmount());
				setIdleSpeed(source.getIdleSpeed());
				setIdleFreeInterval(source.getIdleFreeInterval());
				setIdleOverSpeedInterval(source.getIdleOverSpeedInterval());
				setWaitFreeInterval(source.getWaitFreeInterval());
				// The round-trip mode and value are copied as they are, -1 included.
				setCountryRoundTripMode(source.getCountryRoundTripMode());
				setCountryRoundTripValue(source.getCountryRoundTripValue());

				clearMarkupList();
				Vector<MarkupItem> sourceMarkupList = source.getMarkupList();
				if (sourceMarkupList != null && !sourceMarkupList.isEmpty()) {
					Enumeration<Taximeter.MarkupItem> e = sourceMarkupList.elements();
					while (e.hasMoreElements()) {
						Taximeter.MarkupItem item = e.nextElement();
						if (item == null) continue;
						insureMarkupList().addElement(new Taximeter.MarkupItem(item));
					}
				}
				
				clearCarTypeList();
				Vector<CarTypeItem> sourceCarTypeList = source.getCarTypeList();
				if (sourceCarTypeList != null && !sourceCarTypeList.isEmpty()) {
					Enumeration<Taximeter.CarTypeItem> e = sourceCarTypeList.elements();
					while (e.hasMoreElements()) {
						Taximeter.CarTypeItem item = e.nextElement();
						if (item == null) continue;
						insureCarTypeList().addElement(new Taximeter.CarTypeItem(item));
					}
				}
				
				// Assigned directly, because clearCarTypeList above has just reset it.
				this._isCarTypeListFull = source._isCarTypeListFull;
			}

			// The base tariff is copied in both modes when the source has one.
			if (source.getTariff() >= 0) setTariff(source.getTariff());

			if (source.getDefaultTariff() >= 0) setDefaultTariff(source.getDefaultTariff());
			setDefaultTariffAdd(source.getDefaultTariffAdd());
			setDefaultTariffCoefficient(source.getDefaultTariffCoefficient());
			setDefaultCostAdd(source.getDefaultCostAdd());
			setDefaultCostCoefficient(source.getDefaultCostCoefficient());
			if (source.getDefaultWaitAmount() >= 0) setDefaultWaitAmount(source.getDefaultWaitAmount());
			setDefaultWaitAmountAdd(source.getDefaultWaitAmountAdd());
			setDefaultWaitAmountCoefficient(source.getDefaultWaitAmountCoefficient());
			// Minimal type and distance are copied unconditionally, -1 included.
			setDefaultMinimalType(source.getDefaultMinimalType());
			setDefaultMinimalDistance(source.getDefaultMinimalDistance());
			if (source.getDefaultMinimalAmount() >= 0) setDefaultMinimalAmount(source.getDefaultMinimalAmount());
			setDefaultMinimalAmountAdd(source.getDefaultMinimalAmountAdd());
			setDefaultMinimalAmountCoefficient(source.getDefaultMinimalAmountCoefficient());
			if (source.getDefaultCountryTariff() >= 0) setDefaultCountryTariff(source.getDefaultCountryTariff());
			setDefaultCountryTariffAdd(source.getDefaultCountryTariffAdd());
			setDefaultCountryTariffCoefficient(source.getDefaultCountryTariffCoefficient());
			setDefaultCountryCostAdd(source.getDefaultCountryCostAdd());
			setDefaultCountryCostCoefficient(source.getDefaultCountryCostCoefficient());
			if (source.getDefaultCountryRoundTripTariff() >= 0) setDefaultCountryRoundTripTariff(source.getDefaultCountryRoundTripTariff());
			setDefaultCountryRoundTripTariffAdd(source.getDefaultCountryRoundTripTariffAdd());
			setDefaultCountryRoundTripTariffCoefficient(source.getDefaultCountryRoundTripTariffCoefficient());
			setDefaultCountryRoundTripCostAdd(source.getDefaultCountryRoundTripCostAdd());
			setDefaultCountryRoundTripCostCoefficient(source.getDefaultCountryRoundTripCostCoefficient());
			
			// For each plan, a null source plan clears the reference; otherwise an existing target
			// plan is reused or a new one made, then filled by value.
			if (source.defaultClientDiscountPlanBase == null) defaultClientDiscountPlanBase = null;
			else {
				if (defaultClientDiscountPlanBase == null) defaultClientDiscountPlanBase = new Taximeter.ClientDiscountPlanBase();
				defaultClientDiscountPlanBase.set(source.defaultClientDiscountPlanBase);
			}

			if (source.defaultClientDiscountPlanAccumulative == null) defaultClientDiscountPlanAccumulative = null;
			else {
				if (defaultClientDiscountPlanAccumulative == null) defaultClientDiscountPlanAccumulative = new Taximeter.ClientDiscountPlanAccumulative();
				defaultClientDiscountPlanAccumulative.set(source.defaultClientDiscountPlanAccumulative);
			}

			if (source.defaultClientDiscountPlanBonusTrip == null) defaultClientDiscountPlanBonusTrip = null;
			else {
				if (defaultClientDiscountPlanBonusTrip == null) defaultClientDiscountPlanBonusTrip = new Taximeter.ClientDiscountPlanBonusTrip();
				defaultClientDiscountPlanBonusTrip.set(source.defaultClientDiscountPlanBonusTrip);
			}

			// A null or empty source vector leaves null here; otherwise the vector is emptied or
			// created and filled with one new copy per source entry.
			if (source.defaultClientDiscountCustomVector == null || source.defaultClientDiscountCustomVector.isEmpty()) defaultClientDiscountCustomVector = null;
			else {
				if (defaultClientDiscountCustomVector == null) defaultClientDiscountCustomVector = new Vector<Taximeter.ClientDiscountCustom>();
				else defaultClientDiscountCustomVector.clear();
				for (ClientDiscountCustom clientDiscountCustom : source.defaultClientDiscountCustomVector) {
					ClientDiscountCustom cloneClientDiscountCustom = new Taximeter.ClientDiscountCustom();
					cloneClientDiscountCustom.set(clientDiscountCustom);
					defaultClientDiscountCustomVector.add(cloneClientDiscountCustom);
				}
			}
		}
		
	    public void clear() {
	    	clear(false);
	    }

	    /**
	     * With isDefaultsOnly true only the default* block below runs. Sector groups are dropped
	     * to null, whereas the markup, minimal net and car type lists are emptied in place.
	     */
	    public void clear(boolean isDefaultsOnly) {
	    	if (!isDefaultsOnly) {
		    	enabled = false;
		    	parameters = 0;
		    	onStreetOrderParameters = 0;
		    	automaticSectorGroupEnabled = false;
		    	locationUpdateInterval = 0;
		    	tariff = -1.0;
		    	minimalType = MINIMAL_TYPE_START;
		    	minimalDistance = 0.0;
		    	minimalAmount = -1.0;
		    	minimalSeating = -1.0;
		    	minimalNetActive = false;
		    	clearMinimalNet();
		    	_isWaitEnabled = true;
		    	waitAmount = -1.0;
		    	waitSpeed = 0.0;
		    	idleAmount = -1.0;
		    	idleSpeed = 0.0;
		    	idleFreeInterval = 0;
		    	idleOverSpeedInterval = 0;
		    	waitFreeInterval = 0;
		    	clearMarkupList();
		    	clearCarTypeList();
		    	countryRoundTripMode = -1;
		    	countryRoundTripValue = -1.0;
		    	clearSectorGroupVector();
	    	}
	    	
	    	defaultTariff = -1.0;
	    	defaultTariffAdd = 0.0;
	    	defaultTariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultCostAdd = 0.0;
	    	defaultCostCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultWaitAmount = -1.0;
	    	defaultWaitAmountAdd = 0.0;
	    	defaultWaitAmountCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultMinimalType = -1;
	    	defaultMinimalDistance = -1.0;
	    	defaultMinimalAmount = -1.0;
	    	defaultMinimalAmountAdd = 0.0;
	    	defaultMinimalAmountCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultCountryTariff = -1.0;
	    	defaultCountryTariffAdd = 0.0;
	    	defaultCountryTariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultCountryCostAdd = 0.0;
	    	defaultCountryCostCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultCountryRoundTripTariff = -1.0;
	    	defaultCountryRoundTripTariffAdd = 0.0;
	    	defaultCountryRoundTripTariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultCountryRoundTripCostAdd = 0.0;
	    	defaultCountryRoundTripCostCoefficient = DEFAULT_COEFFICIENT_VALUE;
	    	defaultClientDiscountPlanBase = null;
	    	defaultClientDiscountPlanAccumulative = null;
	    	defaultClientDiscountPlanBonusTrip = null;
	    	defaultClientDiscountCustomVector = null;
	    }

	    public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setEnabled(String enabled) {
			// Unparseable text gives false.
			this.setEnabled(Utilities.stringToBoolean(enabled, false));
		}

		public int getParameters() {
			return parameters;
		}

		/**
		 * Overwrites every bit, including the net bits that a minimal net "a" child adds.
		 */
		public void setParameters(int parameters) {
			this.parameters = parameters;
		}

		public void setParameters(String parameters) {
			// Unparseable text gives 0, which clears all bits.
			this.setParameters(Utilities.stringToInteger(parameters, 0));
		}

		public int getOnStreetOrderParameters() {
			return onStreetOrderParameters;
		}

		public void setOnStreetOrderParameters(int onStreetOrderParameters) {
			this.onStreetOrderParameters = onStreetOrderParameters;
		}

		public void setOnStreetOrderParameters(String onStreetOrderParameters) {
			this.setOnStreetOrderParameters(Utilities.stringToInteger(onStreetOrderParameters, 0));
		}

		public int getStartMaximumRadius() {
			return startMaximumRadius;
		}
		
		public void setStartMaximumRadius(int value) {
			this.startMaximumRadius = value;
		}
		
		public void setStartMaximumRadius(String value) {
			this.setStartMaximumRadius(Utilities.stringToInteger(value, 0));
		}
		
		public boolean getAutomaticSectorGroupEnabled() {
			return automaticSectorGroupEnabled;
		}
		
		public void setAutomaticSectorGroupEnabled(boolean isEnabled) {
			automaticSectorGroupEnabled = isEnabled;
		}

		public void setAutomaticSectorGroupEnabled(String isEnabled) {
			setAutomaticSectorGroupEnabled(Utilities.stringToBoolean(isEnabled, false));
		}

		public long getLocationUpdateInterval() {
			return locationUpdateInterval;
		}
		
		public void setLocationUpdateInterval(long locationUpdateInterval) {
			this.locationUpdateInterval = locationUpdateInterval;
		}

		public void setLocationUpdateInterval(String locationUpdateInterval) {
			this.setLocationUpdateInterval(Utilities.stringToLong(locationUpdateInterval, 0));
		}

		public double getTariff() {
			return tariff;
		}
		
		public void setTariff(double tariff) {
			this.tariff = tariff;
		}
		
		public void setTariff(String tariff) {
			// Unparseable text gives -1, the same value clear uses.
			this.setTariff(Utilities.stringToDouble(tariff, -1.0));
		}
		
		public int getMinimalType() {
			return minimalType;
		}

		public void setMinimalType(int minimalType) {
			this.minimalType = minimalType;
		}

		public void setMinimalType(String minimalType) {
			// Unparseable text gives MINIMAL_TYPE_START, the value clear uses.
			this.setMinimalType(Utilities.stringToInteger(minimalType, MINIMAL_TYPE_START));
		}

		public double getMinimalDistance() {
			return minimalDistance;
		}

		public void setMinimalDistance(double minimalDistance) {
			this.minimalDistance = minimalDistance;
		}

		public void setMinimalDistance(String minimalDistance) {
			this.setMinimalDistance(Utilities.stringToDouble(minimalDistance, 0.0));
		}
		
		public double getMinimalAmount() {
			return minimalAmount;
		}
		
		public void setMinimalAmount(double minimalAmount) {
			this.minimalAmount = minimalAmount;
		}

		public void setMinimalAmount(String minimalAmount) {
			this.setMinimalAmount(Utilities.stringToDouble(minimalAmount, -1.0));
		}

		public double getMinimalSeating() {
			return minimalSeating;
		}

		public void setMinimalSeating(double minimalSeating) {
			this.minimalSeating = minimalSeating;
		}

		public void setMinimalSeating(String minimalSeating) {
			this.setMinimalSeating(Utilities.stringToDouble(minimalSeating, -1.0));
		}

		/**
		 * Reads the PARAMETER_NET bit of parameters rather than the minimalNetActive field:
		 * parameters 13 give 13 & 4 = 4, so the result is true.
		 */
		public boolean isMinimalNetActive() {
			return ((parameters & PARAMETER_NET) > 0);
		}

		public boolean isWaitEnabled() {
			return _isWaitEnabled;
		}
		
		public void setWaitEnabled(boolean isWaitEnabled) {
			this._isWaitEnabled = isWaitEnabled;
		}

		public void setWaitEnabled(String isWaitEnabled) {
			// Unparseable text keeps waiting enabled.
			this.setWaitEnabled(Utilities.stringToBoolean(isWaitEnabled, true));
		}

		public double getWaitAmount() {
			return waitAmount;
		}
		
		public void setWaitAmount(double waitAmount) {
			this.waitAmount = waitAmount;
		}

		public void setWaitAmount(String waitAmount) {
			// Unparseable text gives -1, which set treats as no value when copying.
			this.setWaitAmount(Utilities.stringToDouble(waitAmount, -1.0));
		}

		public double getWaitSpeed() {
			return waitSpeed;
		}

		public void setWaitSpeed(double waitSpeed) {
			this.waitSpeed = waitSpeed;
		}

		public void setWaitSpeed(String waitSpeed) {
			this.setWaitSpeed(Utilities.stringToDouble(waitSpeed, 0.0));
		}

		public double getIdleAmount() {
			return idleAmount;
		}
		
		public void setIdleAmount(double idleAmount) {
			this.idleAmount = idleAmount;
		}

		public void setIdleAmount(String idleAmount) {
			this.setIdleAmount(Utilities.stringToDouble(idleAmount, -1.0));
		}

		public double getIdleSpeed() {
			return idleSpeed;
		}

		public void setIdleSpeed(double idleSpeed) {
			this.idleSpeed = idleSpeed;
		}

		public void setIdleSpeed(String idleSpeed) {
			this.setIdleSpeed(Utilities.stringToDouble(idleSpeed, 0.0));
		}

		public long getIdleFreeInterval() {
			return idleFreeInterval;
		}
		
		public void setIdleFreeInterval(long interval) {
			// Negative intervals are stored as 0; the two following interval setters do the same.
			this.idleFreeInterval = (interval < 0)?0:interval;
		}

		public void setIdleFreeInterval(String interval) {
			this.setIdleFreeInterval(Utilities.stringToLong(interval, 0));
		}

		public long getIdleOverSpeedInterval() {
			return idleOverSpeedInterval;
		}
		
		public void setIdleOverSpeedInterval(long interval) {
			this.idleOverSpeedInterval = (interval < 0)?0:interval;
		}

		public void setIdleOverSpeedInterval(String interval) {
			this.setIdleOverSpeedInterval(Utilities.stringToLong(interval, 0));
		}

		public long getWaitFreeInterval() {
			return waitFreeInterval;
		}
		
		public void setWaitFreeInterval(long interval) {
			this.waitFreeInterval = (interval < 0)?0:interval;
		}

		public void setWaitFreeInterval(String interval) {
			this.setWaitFreeInterval(Utilities.stringToLong(interval, 0));
		}

		public int getCountryRoundTripMode() {
			return countryRoundTripMode;
		}
		
		public void setCountryRoundTripMode(int mode) {
			countryRoundTripMode = mode;
		}

		public void setCountryRoundTripMode(String mode) {
			// Unparseable text selects TARIFF_MODE_COEFFICIENT.
			this.setCountryRoundTripMode(Utilities.stringToInteger(mode, TARIFF_MODE_COEFFICIENT));
		}

		public double getCountryRoundTripValue() {
			return countryRoundTripValue;
		}
		
		public void setCountryRoundTripValue(double value) {
			countryRoundTripValue = value;
		}

		public void setCountryRoundTripValue(String value) {
			this.setCountryRoundTripValue(Utilities.stringToDouble(value, -1.0));
		}

		public double getDefaultTariff() {
			return defaultTariff;
		}
		
		public void setDefaultTariff(double tariff) {
			this.defaultTariff = tariff;
		}
		
		public void setDefaultTariff(String tariff) {
			this.setDefaultTariff(Utilities.stringToDouble(tariff, -1.0));
		}
		
		public double getDefaultTariffAdd() {
			return defaultTariffAdd;
		}
		
		public void setDefaultTariffAdd(double tariffAdd) {
			this.defaultTariffAdd = tariffAdd;
		}
		
		public void setDefaultTariffAdd(String tariffAdd) {
			this.setDefaultTariffAdd(Utilities.stringToDouble(tariffAdd, 0.0));
		}
		
		public double getDefaultTariffCoefficient() {
			return defaultTariffCoefficient;
		}
		
		public void setDefaultTariffCoefficient(double tariffCoefficient) {
			this.defaultTariffCoefficient = tariffCoefficient;
		}
		
		public void setDefaultTariffCoefficient(String tariffCoefficient) {
			// Coefficient text is a percentage converted by processCoefficientStringValue; the
			// other default coefficient string setters below do the same.
			this.setDefaultTariffCoefficient(processCoefficientStringValue(tariffCoefficient));
		}
		
		public double getDefaultCostAdd() {
			return defaultCostAdd;
		}
		
		public void setDefaultCostAdd(double costAdd) {
			this.defaultCostAdd = costAdd;
		}
		
		public void setDefaultCostAdd(String costAdd) {
			this.setDefaultCostAdd(Utilities.stringToDouble(costAdd, 0.0));
		}
		
		public double getDefaultCostCoefficient() {
			return defaultCostCoefficient;
		}
		
		public void setDefaultCostCoefficient(double costCoefficient) {
			this.defaultCostCoefficient = costCoefficient;
		}
		
		public void setDefaultCostCoefficient(String costCoefficient) {
			this.setDefaultCostCoefficient(processCoefficientStringValue(costCoefficient));
		}
		
		public double getDefaultWaitAmount() {
			return defaultWaitAmount;
		}
		
		public void setDefaultWaitAmount(double waitTariff) {
			this.defaultWaitAmount = waitTariff;
		}
		
		public void setDefaultWaitAmount(String waitTariff) {
			this.setDefaultWaitAmount(Utilities.stringToDouble(waitTariff, -1.0));
		}
		
		public double getDefaultWaitAmountAdd() {
			return defaultWaitAmountAdd;
		}
		
		public void setDefaultWaitAmountAdd(double waitAmountAdd) {
			this.defaultWaitAmountAdd = waitAmountAdd;
		}
		
		public void setDefaultWaitAmountAdd(String waitAmountAdd) {
			this.setDefaultWaitAmountAdd(Utilities.stringToDouble(waitAmountAdd, 0.0));
		}
		
		public double getDefaultWaitAmountCoefficient() {
			return defaultWaitAmountCoefficient;
		}
		
		public void setDefaultWaitAmountCoefficient(double waitAmountCoefficient) {
			this.defaultWaitAmountCoefficient = waitAmountCoefficient;
		}
		
		public void setDefaultWaitAmountCoefficient(String waitAmountCoefficient) {
			this.setDefaultWaitAmountCoefficient(processCoefficientStringValue(waitAmountCoefficient));
		}
		
		public int getDefaultMinimalType() {
			return defaultMinimalType;
		}

		public void setDefaultMinimalType(int minimalType) {
			this.defaultMinimalType = minimalType;
		}

		public void setDefaultMinimalType(String minimalType) {
			// Unparseable text gives -1, the value clear uses.
			this.setDefaultMinimalType(Utilities.stringToInteger(minimalType, -1));
		}

		public double getDefaultMinimalDistance() {
			return defaultMinimalDistance;
		}

		public void setDefaultMinimalDistance(double minimalDistance) {
			this.defaultMinimalDistance = minimalDistance;
		}

		public void setDefaultMinimalDistance(String minimalDistance) {
			this.setDefaultMinimalDistance(Utilities.stringToDouble(minimalDistance, -1.0));
		}
		
		public double getDefaultMinimalAmount() {
			return defaultMinimalAmount;
		}
		
		public void setDefaultMinimalAmount(double minimalAmount) {
			this.defaultMinimalAmount = minimalAmount;
		}
		
		public void setDefaultMinimalAmount(String minimalAmount) {
			this.setDefaultMinimalAmount(Utilities.stringToDouble(minimalAmount, -1.0));
		}
		
		public double getDefaultMinimalAmountAdd() {
			return defaultMinimalAmountAdd;
		}
		
		public void setDefaultMinimalAmountAdd(double minimalAmountAdd) {
			this.defaultMinimalAmountAdd = minimalAmountAdd;
		}
		
		public void setDefaultMinimalAmountAdd(String minimalAmountAdd) {
			this.setDefaultMinimalAmountAdd(Utilities.stringToDouble(minimalAmountAdd, 0.0));
		}

		public double getDefaultMinimalAmountCoefficient() {
			return defaultMinimalAmountCoefficient;
		}
		
		public void setDefaultMinimalAmountCoefficient(double minimalAmountCoefficient) {
			this.defaultMinimalAmountCoefficient = minimalAmountCoefficient;
		}
		
		public void setDefaultMinimalAmountCoefficient(String minimalAmountCoefficient) {
			this.setDefaultMinimalAmountCoefficient(processCoefficientStringValue(minimalAmountCoefficient));
		}
		
		public double getDefaultCountryTariff() {
			return defaultCountryTariff;
		}
		
		public void setDefaultCountryTariff(double countryTariff) {
			this.defaultCountryTariff = countryTariff;
		}
		
		public void setDefaultCountryTariff(String countryTariff) {
			this.setDefaultCountryTariff(Utilities.stringToDouble(countryTariff, -1.0));
		}
		
		public double getDefaultCountryTariffAdd() {
			return defaultCountryTariffAdd;
		}
		
		public void setDefaultCountryTariffAdd(double countryTariffAdd) {
			this.defaultCountryTariffAdd = countryTariffAdd;
		}
		
		public void setDefaultCountryTariffAdd(String countryTariffAdd) {
			this.setDefaultCountryTariffAdd(Utilities.stringToDouble(countryTariffAdd, 0.0));
		}
		
		public double getDefaultCountryTariffCoefficient() {
			return defaultCountryTariffCoefficient;
		}
		
		public void setDefaultCountryTariffCoefficient(double countryTariffCoefficient) {
			this.defaultCountryTariffCoefficient = countryTariffCoefficient;
		}
		
		public void setDefaultCountryTariffCoefficient(String countryTariffCoefficient) {
			this.setDefaultCountryTariffCoefficient(processCoefficientStringValue(countryTariffCoefficient));
		}
		
		public double getDefaultCountryCostAdd() {
			return defaultCountryCostAdd;
		}
		
		public void setDefaultCountryCostAdd(double countryCostAdd) {
			this.defaultCountryCostAdd = countryCostAdd;
		}
		
		public void setDefaultCountryCostAdd(String countryCostAdd) {
			this.setDefaultCountryCostAdd(Utilities.stringToDouble(countryCostAdd, 0.0));
		}
		
		public double getDefaultCountryCostCoefficient() {
			return defaultCountryCostCoefficient;
		}
		
		public void setDefaultCountryCostCoefficient(double countryCostCoefficient) {
			this.defaultCountryCostCoefficient = countryCostCoefficient;
		}
		
		public void setDefaultCountryCostCoefficient(String countryCostCoefficient) {
			this.setDefaultCountryCostCoefficient(processCoefficientStringValue(countryCostCoefficient));
		}
		
		public double getDefaultCountryRoundTripTariff() {
			return defaultCountryRoundTripTariff;
		}
		
		public void setDefaultCountryRoundTripTariff(double countryRoundTripTariff) {
			this.defaultCountryRoundTripTariff = countryRoundTripTariff;
		}
		
		public void setDefaultCountryRoundTripTariff(String countryRoundTripTariff) {
			this.setDefaultCountryRoundTripTariff(Utilities.stringToDouble(countryRoundTripTariff, -1.0));
		}
		
		public double getDefaultCountryRoundTripTariffAdd() {
			return defaultCountryRoundTripTariffAdd;
		}
		
		public void setDefaultCountryRoundTripTariffAdd(double countryRoundTripTariffAdd) {
			this.defaultCountryRoundTripTariffAdd = countryRoundTripTariffAdd;
		}
		
		public void setDefaultCountryRoundTripTariffAdd(String countryRoundTripTariffAdd) {
			this.setDefaultCountryRoundTripTariffAdd(Utilities.stringToDouble(countryRoundTripTariffAdd, 0.0));
		}
		
		public double getDefaultCountryRoundTripTariffCoefficient() {
			return defaultCountryRoundTripTariffCoefficient;
		}
		
		public void setDefaultCountryRoundTripTariffCoefficient(double countryRoundTripTariffCoefficient) {
			this.defaultCountryRoundTripTariffCoefficient = countryRoundTripTariffCoefficient;
		}
		
		public void setDefaultCountryRoundTripTariffCoefficient(String countryRoundTripTariffCoefficient) {
			this.setDefaultCountryRoundTripTariffCoefficient(processCoefficientStringValue(countryRoundTripTariffCoefficient));
		}
		
		public double getDefaultCountryRoundTripCostAdd() {
			return defaultCountryRoundTripCostAdd;
		}
		
		public void setDefaultCountryRoundTripCostAdd(double countryRoundTripCostAdd) {
			this.defaultCountryRoundTripCostAdd = countryRoundTripCostAdd;
		}
		
		public void setDefaultCountryRoundTripCostAdd(String countryRoundTripCostAdd) {
			this.setDefaultCountryRoundTripCostAdd(Utilities.stringToDouble(countryRoundTripCostAdd, 0.0));
		}
		
		public double getDefaultCountryRoundTripCostCoefficient() {
			return defaultCountryRoundTripCostCoefficient;
		}
		
		public void setDefaultCountryRoundTripCostCoefficient(double countryRoundTripCostCoefficient) {
			this.defaultCountryRoundTripCostCoefficient = countryRoundTripCostCoefficient;
		}
		
		public void setDefaultCountryRoundTripCostCoefficient(String countryRoundTripCostCoefficient) {
			this.setDefaultCountryRoundTripCostCoefficient(processCoefficientStringValue(countryRoundTripCostCoefficient));
		}
		
		public Taximeter.ClientDiscountPlanBase getDefaultClientDiscountPlanBase() {
			return defaultClientDiscountPlanBase;
		}
		
		public void setDefaultClientDiscountPlanBase(Taximeter.ClientDiscountPlanBase clientDiscountPlanBase) {
			this.defaultClientDiscountPlanBase = clientDiscountPlanBase;
		}
		
		public Taximeter.ClientDiscountPlanAccumulative getDefaultClientDiscountPlanAccumulative() {
			return defaultClientDiscountPlanAccumulative;
		}
		
		public void setDefaultClientDiscountPlanAccumulative(Taximeter.ClientDiscountPlanAccumulative clientDiscountPlanAccumulative) {
			this.defaultClientDiscountPlanAccumulative = clientDiscountPlanAccumulative;
		}
		
		public Taximeter.ClientDiscountPlanBonusTrip getDefaultClientDiscountPlanBonusTrip() {
			return defaultClientDiscountPlanBonusTrip;
		}
		
		public void setDefaultClientDiscountPlanBonusTrip(Taximeter.ClientDiscountPlanBonusTrip clientDiscountPlanBonusTrip) {
			this.defaultClientDiscountPlanBonusTrip = clientDiscountPlanBonusTrip;
		}
		
		public Vector<Taximeter.ClientDiscountCustom> getDefaultClientDiscountCustomVector() {
			return defaultClientDiscountCustomVector;
		}
		
		public void setDefaultClientDiscountCustomVector(Vector<Taximeter.ClientDiscountCustom> clientDiscountCustomVector) {
			this.defaultClientDiscountCustomVector = clientDiscountCustomVector;
		}
		
		public void clearMinimalNet() {
			if (minimalNet != null) minimalNet.removeAllElements();
		}

		/**
		 * Creates the list on first call; getMinimalNet returns null until then.
		 */
		public Vector<MinimalNetItem> insureMinimalNet() {
			if (minimalNet == null) minimalNet = new Vector<Taximeter.MinimalNetItem>();
			return minimalNet;
		}
		
		public Vector<MinimalNetItem> getMinimalNet() {
			return minimalNet;
		}
		
		public void clearMarkupList() {
			if (markupList != null) markupList.removeAllElements();
		}
		
		/**
		 * Creates the markup list on first call; getMarkupList returns null until then.
		 */
		public Vector<MarkupItem> insureMarkupList() {
			if (markupList == null) markupList = new Vector<Taximeter.MarkupItem>();
			return markupList;
		}
		
		public Vector<MarkupItem> getMarkupList() {
			return markupList;
		}
		
		/**
		 * Returns the live vector, or null after clear until parseServerData adds a group.
		 */
		public Vector<SectorGroupItem> getSectorGroupVector() {
			return sectorGroupVector;
		}
		
		/**
		 * Drops the vector rather than emptying it.
		 */
		private void clearSectorGroupVector() {
			this.sectorGroupVector = null;
		}
		
		/**
		 * Also resets the full flag, so an emptied list is never marked full.
		 */
		private void clearCarTypeList() {
			if (carTypeList != null) carTypeList.removeAllElements();
			_isCarTypeListFull = false;
		}
		
		public Vector<CarTypeItem> insureCarTypeList() {
			if (carTypeList == null) carTypeList = new Vector<Taximeter.CarTypeItem>();
			return carTypeList;
		}
		
		public Vector<CarTypeItem> getCarTypeList() {
			return carTypeList;
		}
		
		public boolean isCarTypeListFull() {
    		return _isCarTypeListFull;
    	}

		public void setCarTypeListFull(boolean isFull) {
			this._isCarTypeListFull = isFull;
		}
		
		/**
		 * Add modes accumulate and coefficient modes multiply onto the defaults; any other mode
		 * replaces the base tariff. Two coefficient calls with 1.2 and 1.5 on a 1.0 start give
		 * 1.8.
		 */
		public void updateTariff(int mode, double tariff) {
			switch (mode) {
			case TARIFF_MODE_ADD: defaultTariffAdd += tariff; break;
			case TARIFF_MODE_COEFFICIENT: defaultTariffCoefficient *= tariff; break;
			case TARIFF_MODE_COST_ADD: defaultCostAdd += tariff; break;
			case TARIFF_MODE_COST_COEFFICIENT: defaultCostCoefficient *= tariff; break;
			default: defaultTariff = tariff;
			}
		}
		
		/**
		 * Leaves exactly 1.0 and exactly -1 unchanged and divides anything else by 100: 150 gives
		 * 1.5 and 100 gives 1.0.
		 */
		public static double processCoefficientValue(double value) {
			if (value == DEFAULT_COEFFICIENT_VALUE) return DEFAULT_COEFFICIENT_VALUE;
			if (value == -1) return -1;
			return value / 100;
		}
		
		/**
		 * One step of the minimal net. The PARAMETER flags are powers of two combined with bitwise
		 * OR, so PARAMETER_TARIFF | PARAMETER_MINIMAL is 513.
		 */
		public static class MinimalNetItem {
			// INFORMATION
			public static final int PARAMETER_TARIFF = 1;
			public static final int PARAMETER_TARIFF_MONEY = 2;
			public static final int PARAMETER_TARIFF_PERCENT = 4;
			public static final int PARAMETER_COUNTRYTARIFF = 8;
			public static final int PARAMETER_COUNTRYTARIFF_MONEY = 16;
			public static final int PARAMETER_COUNTRYTARIFF_PERCENT = 32;
			public static final int PARAMETER_COUNTRYROUNDTRIPTARIFF = 64;
			public static final int PARAMETER_COUNTRYROUNDTRIPTARIFF_MONEY = 128;
			public static final int PARAMETER_COUNTRYROUNDTRIPTARIFF_PERCENT = 256;
			public static final int PARAMETER_MINIMAL = 512;
			public static final int PARAMETER_MINIMAL_MONEY = 1024;
			public static final int PARAMETER_MINIMAL_PERCENT = 2048;

			// VARIABLES
			private double distance;
			private int parameters;
			private double tariff;
			private double countryTariff;
			private double countryRoundTripTariff;
			private double minimal;

			// CONSTRUCTORS
			public MinimalNetItem() {
				super();
				clear();
			}

			/**
			 * A null source clears; otherwise set copies every field.
			 */
			public MinimalNetItem(MinimalNetItem source) {
				set(source);
			}

			// METHODS
			public void set(MinimalNetItem source) {
				if (source == null) {
					clear();
					return;
				}
				
				setDistance(source.getDistance());
				setParameters(source.getParameters());
				setTariff(source.getTariff());
				setCountryTariff(source.getCountryTariff());
				setCountryRoundTripTariff(source.getCountryRoundTripTariff());
				setMinimal(source.getMinimal());
			}
			
			public void clear() {
				distance = 0.0;
				parameters = 0;
				tariff = 0.0;
				countryTariff = 0.0;
				countryRoundTripTariff = 0.0;
				minimal = 0.0;
			}

			public double getDistance() {
				return distance;
			}
			
			public void setDistance(double distance) {
				this.distance = distance;
			}

			public void setDistance(String distance) {
				this.setDistance(Utilities.stringToDouble(distance, 0.0));
			}

			public int getParameters() {
				return parameters;
			}

			public void setParameters(int parameters) {
				this.parameters = parameters;
			}

			public void setParameters(String parameters) {
				this.setParameters(Utilities.stringToInteger(parameters, 0));
			}

			public double getTariff() {
				return tariff;
			}

			public void setTariff(double tariff) {
				this.tariff = tariff;
			}

			public void setTariff(String tariff) {
				this.setTariff(Utilities.stringToDouble(tariff, 0.0));
			}

			public double getCountryTariff() {
				return countryTariff;
			}
			
			public void setCountryTariff(double countryTariff) {
				this.countryTariff = countryTariff;
			}

			public void setCountryTariff(String countryTariff) {
				this.setCountryTariff(Utilities.stringToDouble(countryTariff, 0.0));
			}
			
			public double getCountryRoundTripTariff() {
				return countryRoundTripTariff;
			}
			
			public void setCountryRoundTripTariff(double countryRoundTripTariff) {
				this.countryRoundTripTariff = countryRoundTripTariff;
			}

			public void setCountryRoundTripTariff(String countryRoundTripTariff) {
				this.setCountryRoundTripTariff(Utilities.stringToDouble(countryRoundTripTariff, 0.0));
			}
			
			public double getMinimal() {
				return minimal;
			}
			
			public void setMinimal(double minimal) {
				this.minimal = minimal;
			}
			
			public void setMinimal(String minimal) {
				this.setMinimal(Utilities.stringToDouble(minimal, 0.0));
			}
		}

		/**
		 * Markup entry read from the "mu" section; a cleared item uses TARIFF_MODE_ADD with amount
		 * 0 and no name.
		 */
		public static class MarkupItem {
			// VARIABLES
			private int mask;
			private int mode;
			private double amount;
			private String name;

			// CONSTRUCTORS
			public MarkupItem() {
				super();
				clear();
			}

			public MarkupItem(MarkupItem source) {
				set(source);
			}

			// METHODS
			public void set(MarkupItem source) {
				if (source == null) {
					clear();
					return;
				}
				
				setMask(source.getMask());
				setMode(source.getMode());
				setAmount(source.getAmount());
				setName(source.getName());
			}

			public void clear() {
				mask = 0;
				mode = TARIFF_MODE_ADD;
				amount = 0.0;
				name = null;
			}
			
			public int getMask() {
				return mask;
			}
			
			public void setMask(int mask) {
				this.mask = mask;
			}
			
			public void setMask(String mask) {
				this.setMask(Utilities.stringToInteger(mask, 0));
			}
			
			public int getMode() {
				return mode;
			}

			public void setMode(int mode) {
				this.mode = mode;
			}

			public void setMode(String mode) {
				this.setMode(Utilities.stringToInteger(mode, TARIFF_MODE_ADD));
			}

			public double getAmount() {
				return amount;
			}
			
			public void setAmount(double amount) {
				this.amount = amount;
			}

			public void setAmount(String amount) {
				this.setAmount(Utilities.stringToDouble(amount, 0.0));
			}

			public String getName() {
				return name;
			}
			
			public void setName(String name) {
				this.name = name;
			}
		}

		/**
		 * Sector group entry. Ids taken from the server are positive, and ids generated in
		 * parseServerData are negative.
		 */
		public static class SectorGroupItem {
			// VARIABLES
			private int id;
			private int parameters;
			private int mode;
			private double amount;
			private String name;
			private Set<Integer> sectorSet;
			private double minimalDistance;
			private double minimalOrderCost;
			
			// CONSTRUCTORS
			public SectorGroupItem() {
				super();
				clear();
			}

			public SectorGroupItem(SectorGroupItem source) {
				set(source);
			}

			// METHODS
			public void set(SectorGroupItem source) {
				if (source == null) {
					clear();
					return;
				}
				
				this.id = source.id;
				this.parameters = source.parameters;
				this.mode = source.mode;
				this.amount = source.amount;
				this.name = source.name;
				// The sector set is copied by value through setSectorSet, so the two items do not
				// share it.
				setSectorSet(source.sectorSet);
				this.minimalDistance = source.minimalDistance;
				this.minimalOrderCost = source.minimalOrderCost;
			}

			/**
			 * The sector set is emptied but kept as an object.
			 */
			public void clear() {
				this.id = 0;
				this.parameters = 0;
				this.mode = TARIFF_MODE_ADD;
				this.amount = 0.0;
				this.name = null;
				if (this.sectorSet != null) this.sectorSet.clear();
				this.minimalDistance = 0.0;
				this.minimalOrderCost = -1.0;
			}
			
			public int getId() {
				return id;
			}
			
			public void setId(int id) {
				this.id = id;
			}
			
			public void setId(String id) {
				this.setId(Utilities.stringToInteger(id, 0));
			}
			
			public int getParameters() {
				return parameters;
			}

			public void setParameters(int parameters) {
				this.parameters = parameters;
			}

			public void setParameters(String parameters) {
				// Unparseable text gives 1, while clear starts from 0.
				this.setParameters(Utilities.stringToInteger(parameters, 1));
			}

			public int getMode() {
				return mode;
			}

			public void setMode(int mode) {
				this.mode = mode;
			}

			public void setMode(String mode) {
				this.setMode(Utilities.stringToInteger(mode, TARIFF_MODE_ADD));
			}

			public double getAmount() {
				return amount;
			}
			
			public void setAmount(double amount) {
				this.amount = amount;
			}

			public void setAmount(String amount) {
				this.setAmount(Utilities.stringToDouble(amount, 0.0));
			}

			public String getName() {
				return name;
			}
			
			public void setName(String name) {
				this.name = name;
			}
			
			public Set<Integer> getSectorSet() {
				return sectorSet;
			}
			
			/**
			 * Copies the given set into a set owned by this item, so later changes to the argument
			 * do not reach it. A null or empty argument leaves the own set empty, or null if it
			 * was never created.
			 */
			public void setSectorSet(Set<Integer> sectorSet) {
				if (this.sectorSet != null) this.sectorSet.clear();
				if (sectorSet != null && !sectorSet.isEmpty()) {
					if (this.sectorSet == null) this.sectorSet = new HashSet<Integer>();
					this.sectorSet.addAll(sectorSet);
				}
			}
			
			/**
			 * A group without a set matches no sector.
			 */
			private boolean isSectorInSet(int sectorId) {
				if (sectorSet == null) return false; 
				return sectorSet.contains(sectorId);
			}
			
			/**
			 * Ids that Utilities.isIntegerPositive rejects count as sector 0, and an accepted id
			 * without hasSectorValue never matches. With hasSectorValue and includeNullSector, a
			 * positive sector is refused by a group lacking 0x200 and sector 0 is accepted by a
			 * group having it; other cases test set membership. A "cntr" group (0x200, set {0})
			 * thus rejects sector 5 and accepts sector 0.
			 */
			public boolean isSectorEligible(int sectorId, boolean hasSectorValue, boolean includeNullSector) {
				if (Utilities.isIntegerPositive(sectorId)) {
					if (!hasSectorValue) return false;
				} else {
					sectorId = 0;
				}
				if (hasSectorValue) {
					// 0x200: NO EXTERNAL SECTOR PRESENT
					if (Utilities.isIntegerPositive(sectorId)) {
						if (includeNullSector && ((parameters & 0x200) == 0)) return false;
					} else {
						if (includeNullSector && ((parameters & 0x200) != 0))  return true;
					}
				}
				
				return isSectorInSet(sectorId);
			}
			
			public double getMinimalDistance() {
				return minimalDistance;
			}
			
			public void setMinimalDistance(double value) {
				this.minimalDistance = value;
			}
			
			public void setMinimalDistance(String value) {
				this.setMinimalDistance(Utilities.stringToDouble(value, 0.0));
			}
			
			public double getMinimalOrderCost() {
				return minimalOrderCost;
			}
			
			public void setMinimalOrderCost(double value) {
				this.minimalOrderCost = value;
			}
			
			public void setMinimalOrderCost(String value) {
				this.setMinimalOrderCost(Utilities.stringToDouble(value, -1.0));
			}
		}

		/**
		 * Car type entry from a "ct" or "ctf" node. After clear, -1 marks an unset amount or type,
		 * 0.0 means nothing added and 1.0 means no scaling.
		 */
		public static class CarTypeItem {
			// VARIABLES
			private boolean isDefault;
			private int id;
			private int idStandard;
			private String name;
			private double tariff;
			private double tariffAdd;
			private double tariffCoefficient;
			private double costAdd;
			private double costCoefficient;
			private double waitAmount;
			private double waitAmountAdd;
			private double waitAmountCoefficient;
			private int minimalType;
			private double minimalDistance;
			private double minimalAmount;
			private double minimalAmountAdd;
			private double minimalAmountCoefficient;
			private int countryMode;
			private double countryValue;
			private int countryRoundTripMode;
			private double countryRoundTripValue;
			private int parameters;
			
			// CONSTRUCTORS
			public CarTypeItem() {
				super();
				clear();
			}

			public CarTypeItem(CarTypeItem source) {
				set(source);
			}

			// METHODS
			public void set(CarTypeItem source) {
				if (source == null) {
					clear();
					return;
				}
				
				setDefault(source.isDefault());
				setId(source.getId());
				setIdStandard(source.getIdStandard());
				setName(source.getName());
				setTariff(source.getTariff());
				setTariff(source.getTariff());
				setTariffAdd(source.getTariffAdd());
				setTariffCoefficient(source.getTariffCoefficient());
				setCostAdd(source.getCostAdd());
				setCostCoefficient(source.getCostCoefficient());
				setWaitAmount(source.getWaitAmount());
				setWaitAmountAdd(source.getWaitAmountAdd());
				setWaitAmountCoefficient(source.getWaitAmountCoefficient());
				setMinimalType(source.getMinimalType());
				setMinimalDistance(source.getMinimalDistance());
				setMinimalAmount(source.getMinimalAmount());
				setMinimalAmountAdd(source.getMinimalAmountAdd());
				setMinimalAmountCoefficient(source.getMinimalAmountCoefficient());
				setCountryMode(source.getCountryMode());
				setCountryValue(source.getCountryValue());
				setCountryRoundTripMode(source.getCountryRoundTripMode());
				setCountryRoundTripValue(source.getCountryRoundTripValue());
				setParameters(source.getParameters());
			}

			public void clear() {
				this.isDefault = false;
				this.id = 0;
				this.idStandard = 0;
				this.name = null;
				this.tariff = -1.0;
				this.tariffAdd = 0.0;
				this.tariffCoefficient = DEFAULT_COEFFICIENT_VALUE;
				this.costAdd = 0.0;
				this.costCoefficient = DEFAULT_COEFFICIENT_VALUE;
				this.waitAmount = -1.0;
				this.waitAmountAdd = 0.0;
				this.waitAmountCoefficient = DEFAULT_COEFFICIENT_VALUE;
				this.minimalType = -1;
				this.minimalDistance = -1.0;
				this.minimalAmount = -1.0;
				this.minimalAmountAdd = 0.0;
				this.minimalAmountCoefficient = DEFAULT_COEFFICIENT_VALUE;
				this.countryMode = -1;
				this.countryValue = -1.0;
				this.countryRoundTripMode = -1;
				this.countryRoundTripValue = -1.0;
				this.parameters = 0;
			}
			
			public boolean isDefault() {
				return isDefault;
			}

			public void setDefault(boolean isDefault) {
				this.isDefault = isDefault;
			}

			public void setDefault(String isDefault) {
				// Only an integer above 0 counts as default: "2" gives true and "0" gives false.
				this.setDefault(Utilities.stringToInteger(isDefault, 0) > 0);
			}

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}
			
			public void setId(String id) {
				this.setId(Utilities.stringToInteger(id, 0));
			}

			public int getIdStandard() {
				return idStandard;
			}

			public void setIdStandard(int idStandard) {
				this.idStandard = idStandard;
			}
			
			public void setIdStandard(String idStandard) {
				this.setIdStandard(Utilities.stringToInteger(idStandard, 0));
			}

			public String getName() {
				// Standard ids 1 and 3 through 8 return the localized text under the matching
				// TAXIMETER_FORM_CAR_TYPE key; any other id returns the stored name.
				switch (this.getIdStandard()) {
				case 3: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_3");
				case 1: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_1");
				case 4: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_4");
				case 5: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_5");
				case 6: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_6");
				case 7: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_7");
				case 8: return Application.getInstance().localization_getValue("TAXIMETER_FORM_CAR_TYPE_8");
				}
				return this.name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public double getTariff() {
				return tariff;
			}

			public void setTariff(double tariff) {
				this.tariff = tariff;
			}

			public void setTariff(String tariff) {
				this.setTariff(Utilities.stringToDouble(tariff, -1.0));
			}

			public double getTariffAdd() {
				return tariffAdd;
			}

			public void setTariffAdd(double tariffAdd) {
				this.tariffAdd = tariffAdd;
			}

			public void setTariffAdd(String tariffAdd) {
				this.setTariffAdd(Utilities.stringToDouble(tariffAdd, 0));
			}

			public double getTariffCoefficient() {
				return tariffCoefficient;
			}

			public void setTariffCoefficient(double tariffCoefficient) {
				this.tariffCoefficient = tariffCoefficient;
			}

			public void setTariffCoefficient(String tariffCoefficient) {
				// Coefficient text is a percentage converted by processCoefficientStringValue, so
				// "110" becomes 1.1; the other coefficient setters of this class follow the same
				// rule.
				this.setTariffCoefficient(Taximeter.processCoefficientStringValue(tariffCoefficient));
			}

			public double getCostAdd() {
				return costAdd;
			}

			public void setCostAdd(double costAdd) {
				this.costAdd = costAdd;
			}

			public void setCostAdd(String costAdd) {
				this.setCostAdd(Utilities.stringToDouble(costAdd, 0));
			}

			public double getCostCoefficient() {
				return costCoefficient;
			}

			public void setCostCoefficient(double costCoefficient) {
				this.costCoefficient = costCoefficient;
			}

			public void setCostCoefficient(String costCoefficient) {
				this.setCostCoefficient(Taximeter.processCoefficientStringValue(costCoefficient));
			}

			public double getWaitAmount() {
				return waitAmount;
			}

			public void setWaitAmount(double waitAmount) {
				this.waitAmount = waitAmount;
			}

			public void setWaitAmount(String waitAmount) {
				this.setWaitAmount(Utilities.stringToDouble(waitAmount, -1.0));
			}

			public double getWaitAmountAdd() {
				return waitAmountAdd;
			}

			public void setWaitAmountAdd(double waitAmountAdd) {
				this.waitAmountAdd = waitAmountAdd;
			}

			public void setWaitAmountAdd(String waitAmountAdd) {
				this.setWaitAmountAdd(Utilities.stringToDouble(waitAmountAdd, 0));
			}

			public double getWaitAmountCoefficient() {
				return waitAmountCoefficient;
			}

			public void setWaitAmountCoefficient(double waitAmountCoefficient) {
				this.waitAmountCoefficient = waitAmountCoefficient;
			}

			public void setWaitAmountCoefficient(String waitAmountCoefficient) {
				this.setWaitAmountCoefficient(Taximeter.processCoefficientStringValue(waitAmountCoefficient));
			}

			public int getMinimalType() {
				return minimalType;
			}

			public void setMinimalType(int minimalType) {
				this.minimalType = minimalType;
			}

			public void setMinimalType(String minimalType) {
				// Unparseable text gives -1, the value clear uses.
				this.setMinimalType(Utilities.stringToInteger(minimalType, - 1));
			}

			public double getMinimalDistance() {
				return minimalDistance;
			}

			public void setMinimalDistance(double minimalDistance) {
				this.minimalDistance = minimalDistance;
			}

			public void setMinimalDistance(String minimalDistance) {
				this.setMinimalDistance(Utilities.stringToDouble(minimalDistance, -1.0));
			}

			public double getMinimalAmount() {
				return minimalAmount;
			}

			public void setMinimalAmount(double minimalAmount) {
				this.minimalAmount = minimalAmount;
			}

			public void setMinimalAmount(String minimalAmount) {
				this.setMinimalAmount(Utilities.stringToDouble(minimalAmount, -1.0));
			}

			public double getMinimalAmountAdd() {
				return minimalAmountAdd;
			}

			public void setMinimalAmountAdd(double minimalAmountAdd) {
				this.minimalAmountAdd = minimalAmountAdd;
			}

			public void setMinimalAmountAdd(String minimalAmountAdd) {
				this.setMinimalAmountAdd(Utilities.stringToDouble(minimalAmountAdd, 0));
			}

			public double getMinimalAmountCoefficient() {
				return minimalAmountCoefficient;
			}

			public void setMinimalAmountCoefficient(double minimalAmountCoefficient) {
				this.minimalAmountCoefficient = minimalAmountCoefficient;
			}

			public void setMinimalAmountCoefficient(String minimalAmountCoefficient) {
				this.setMinimalAmountCoefficient(Taximeter.processCoefficientStringValue(minimalAmountCoefficient));
			}

			public int getCountryMode() {
				return countryMode;
			}
			
			public void setCountryMode(int mode) {
				this.countryMode = mode;
			}
			
			public void setCountryMode(String mode) {
				// Unparseable text gives -1, the value clear uses.
				this.setCountryMode(Utilities.stringToInteger(mode, - 1));
			}
			
			public double getCountryValue() {
				return countryValue;
			}
			
			public void setCountryValue(double value) {
				this.countryValue = value;
			}
			
			public void setCountryValue(String value) {
				this.setCountryValue(Utilities.stringToDouble(value, -1.0));
			}
			
			public int getCountryRoundTripMode() {
				return countryRoundTripMode;
			}
			
			public void setCountryRoundTripMode(int mode) {
				this.countryRoundTripMode = mode;
			}
			
			public void setCountryRoundTripMode(String mode) {
				this.setCountryRoundTripMode(Utilities.stringToInteger(mode, -1));
			}
			
			public double getCountryRoundTripValue() {
				return countryRoundTripValue;
			}
			
			public void setCountryRoundTripValue(double value) {
				this.countryRoundTripValue = value;
			}
			
			public void setCountryRoundTripValue(String value) {
				this.setCountryRoundTripValue(Utilities.stringToDouble(value, -1.0));
			}
			
			public int getParameters() {
				return parameters;
			}
			
			public void setParameters(int parameters) {
				this.parameters = parameters;
			}
			
			public void setParameters(String parameters) {
				this.setParameters(Utilities.stringToInteger(parameters, 0));
			}
		}
		
		/**
		 * Shared fields of all discount kinds. Subclasses add keys by overriding parseNode(key,
		 * node, prefix) and asking the parent first.
		 */
		public abstract static class ClientDiscount {
			// PARAMETERS
			private int parameters;
			public int getParameters() { return this.parameters; }
			public void setParameters(int parameters) { this.parameters = parameters; }
			public void setParameters(String parameters) { this.setParameters(Utilities.stringToInteger(parameters, 0)); }
			
			// VALUE PARAMETERS
			private int valueParameters;
			public int getValueParameters() { return this.valueParameters; }
			public void setValueParameters(int valueParameters) { this.valueParameters = valueParameters; }
			public void setValueParameters(String valueParameters) { this.setValueParameters(Utilities.stringToInteger(valueParameters, 0)); }
			
			// DISCOUNT VALUE
			private double discountValue;
			public double getDiscountValue() { return this.discountValue; }
			public void setDiscountValue(double discountValue) { this.discountValue = discountValue; }
			public void setDiscountValue(String discountValue) { this.setDiscountValue(Utilities.stringToDouble(discountValue, 0)); }
			
			// DISCOUNT MAXIMUM AMOUNT
			private double discountMaximumAmount;
			public double getDiscountMaximumAmount() { return this.discountMaximumAmount; }
			public void setDiscountMaximumAmount(double discountMaximumAmount) { this.discountMaximumAmount = discountMaximumAmount; }
			public void setDiscountMaximumAmount(String discountMaximumAmount) { this.setDiscountMaximumAmount(Utilities.stringToDouble(discountMaximumAmount, -1)); }
			
			// DRIVER COMPENSATION VALUE
			private double driverCompensationValue;
			public double getDriverCompensationValue() { return this.driverCompensationValue; }
			public void setDriverCompensationValue(double driverCompensationValue) { this.driverCompensationValue = driverCompensationValue; }
			public void setDriverCompensationValue(String driverCompensationValue) { this.setDriverCompensationValue(Utilities.stringToDouble(driverCompensationValue, 0)); }
			
			// DRIVER COMPENSATION MAXIMUM AMOUNT
			private double driverCompensationMaximumAmount;
			public double getDriverCompensationMaximumAmount() { return this.driverCompensationMaximumAmount; }
			public void setDriverCompensationMaximumAmount(double driverCompensationMaximumAmount) { this.driverCompensationMaximumAmount = driverCompensationMaximumAmount; }
			public void setDriverCompensationMaximumAmount(String driverCompensationMaximumAmount) { this.setDriverCompensationMaximumAmount(Utilities.stringToDouble(driverCompensationMaximumAmount, -1)); }
			
			public ClientDiscount() {
				super();
				// clear is dispatched to the subclass override, so each level's fields are reset
				// during this constructor, and each subclass constructor then calls clear again.
				clear();
			}
			
			public void clear() {
				parameters = 0;
				valueParameters = 0;
				discountValue = 0;
				discountMaximumAmount = -1;
				driverCompensationValue = 0;
				driverCompensationMaximumAmount = -1;
			}
			
			public void set(ClientDiscount source) {
				if (source == null) {
					clear();
					return;
				}
				
				setParameters(source.getParameters());
				setValueParameters(source.getValueParameters());
				setDiscountValue(source.getDiscountValue());
				setDiscountMaximumAmount(source.getDiscountMaximumAmount());
				setDriverCompensationValue(source.getDriverCompensationValue());
				setDriverCompensationMaximumAmount(source.getDriverCompensationMaximumAmount());
			}
			
			/**
			 * Feeds every named child, lowercased, to the instance parseNode with an empty prefix.
			 * The result is true when at least one child name was recognized, and false for a null
			 * target or node.
			 */
			public static boolean parseNode(ClientDiscount clientDiscount, MessageNode sourceNode) {
				if (clientDiscount == null) return false;
				if (sourceNode == null) return false;
				boolean result = false;
				int sourceCount = sourceNode.getChildCount();
				for (int i = 0; i < sourceCount; i++) {
					MessageNode node = sourceNode.getChild(i);
					if (node == null) continue;
					String baseName = node.getName();
					baseName = baseName.trim().toLowerCase();
					if (Utilities.isStringEmpty(baseName, true)) continue;
					result |= clientDiscount.parseNode(baseName, node, "");
				}
				return result;
			}
			
			/**
			 * Matches the key against the prefix plus each short name, so with prefix "x" the key
			 * "xdv" sets the discount value. Returns false for an unknown key so the calling
			 * subclass can try its own keys.
			 */
			public boolean parseNode(String key, MessageNode node, String prefix) {
				if (Comparator.compare(key, prefix + "p") == Comparator.RESULT_EQUAL) {
					setParameters(node.getText());
				} else if (Comparator.compare(key, prefix + "vp") == Comparator.RESULT_EQUAL) {
					setValueParameters(node.getText());
				} else if (Comparator.compare(key, prefix + "dv") == Comparator.RESULT_EQUAL) {
					setDiscountValue(node.getText());
				} else if (Comparator.compare(key, prefix + "dma") == Comparator.RESULT_EQUAL) {
					setDiscountMaximumAmount(node.getText());
				} else if (Comparator.compare(key, prefix + "drcv") == Comparator.RESULT_EQUAL) {
					setDriverCompensationValue(node.getText());
				} else if (Comparator.compare(key, prefix + "drcma") == Comparator.RESULT_EQUAL) {
					setDriverCompensationMaximumAmount(node.getText());
				} else return false;
				return true;
			}
		}
		
		/**
		 * Adds the plan id, read from either "pid" or "dpid"; -1 when unset or unparseable.
		 */
		public static class ClientDiscountPlan extends ClientDiscount {
			// PLAN ID
			private int planId;
			public int getPlanId() { return this.planId; }
			public void setPlanId(int planId) { this.planId = planId; }
			public void setPlanId(String planId) { this.setPlanId(Utilities.stringToInteger(planId, -1)); }
			
			public ClientDiscountPlan() {
				super();
				clear();
			}
			
			public void clear() {
				super.clear();
				planId = -1;
			}
			
			public void set(ClientDiscountPlan source) {
				if (source == null) {
					clear();
					return;
				}
				
				super.set(source);
				setPlanId(source.getPlanId());
			}
			
			public boolean parseNode(String key, MessageNode node, String prefix) {
				if (super.parseNode(key, node, prefix)) return true;
				if ((Comparator.compare(key, prefix + "pid") == Comparator.RESULT_EQUAL) ||
					(Comparator.compare(key, prefix + "dpid") == Comparator.RESULT_EQUAL)) {
					setPlanId(node.getText());
				} else return false;
				return true;
			}
		}
		
		/**
		 * Adds a mode read from "m"; -1 when unset or unparseable.
		 */
		public static class ClientDiscountPlanBase extends ClientDiscountPlan {
			// MODE
			private int mode;
			public int getMode() { return this.mode; }
			public void setMode(int mode) { this.mode = mode; }
			public void setMode(String mode) { this.setMode(Utilities.stringToInteger(mode, -1)); }
			
			public ClientDiscountPlanBase() {
				super();
				clear();
			}
			
			public void clear() {
				super.clear();
				mode = -1;
			}
			
			public void set(ClientDiscountPlanBase source) {
				if (source == null) {
					clear();
					return;
				}
				
				super.set(source);
				setMode(source.getMode());
			}
			
			public boolean parseNode(String key, MessageNode node, String prefix) {
				if (super.parseNode(key, node, prefix)) return true;
				if (Comparator.compare(key, prefix + "m") == Comparator.RESULT_EQUAL) {
					setMode(node.getText());
				} else return false;
				return true;
			}
		}
		
		/**
		 * Adds a balance read from "b" or "db"; 0 when unset or unparseable.
		 */
		public static class ClientDiscountPlanAccumulative extends ClientDiscountPlan {
			// Balance
			private double balance;
			public double getBalance() { return this.balance; }
			public void setBalance(double balance) { this.balance = balance; }
			public void setBalance(String balance) { this.setBalance(Utilities.stringToDouble(balance, 0)); }
			
			public ClientDiscountPlanAccumulative() {
				super();
				clear();
			}
			
			public void clear() {
				super.clear();
				balance = 0;
			}
			
			public void set(ClientDiscountPlanAccumulative source) {
				if (source == null) {
					clear();
					return;
				}
				
				super.set(source);
				setBalance(source.getBalance());
			}
			
			public boolean parseNode(String key, MessageNode node, String prefix) {
				if (super.parseNode(key, node, prefix)) return true;
				if ((Comparator.compare(key, prefix + "b") == Comparator.RESULT_EQUAL) ||
					(Comparator.compare(key, prefix + "db") == Comparator.RESULT_EQUAL)) {
					setBalance(node.getText());
				} else return false;
				return true;
			}
		}
		
		/**
		 * Adds a trip count read from "c"; 0 when unset or unparseable.
		 */
		public static class ClientDiscountPlanBonusTrip extends ClientDiscountPlan {
			// Trip Count
			private int tripCount;
			public int getTripCount() { return this.tripCount; }
			public void setTripCount(int tripCount) { this.tripCount = tripCount; }
			public void setTripCount(String tripCount) { this.setTripCount(Utilities.stringToInteger(tripCount, 0)); }
			
			public ClientDiscountPlanBonusTrip() {
				super();
				clear();
			}
			
			public void clear() {
				super.clear();
				tripCount = 0;
			}
			
			public void set(ClientDiscountPlanBonusTrip source) {
				if (source == null) {
					clear();
					return;
				}
				
				super.set(source);
				setTripCount(source.getTripCount());
			}
			
			public boolean parseNode(String key, MessageNode node, String prefix) {
				if (super.parseNode(key, node, prefix)) return true;
				if (Comparator.compare(key, prefix + "c") == Comparator.RESULT_EQUAL) {
					setTripCount(node.getText());
				} else return false;
				return true;
			}
		}
		
		/**
		 * Adds a name read from "n".
		 */
		public static class ClientDiscountCustom extends ClientDiscount {
			// Name
			private String name;
			public String getName() { return this.name; }
			public void setName(String name) { this.name = name; }
			
			public ClientDiscountCustom() {
				super();
				clear();
			}
			
			public void clear() {
				super.clear();
				name = null;
			}
			
			public void set(ClientDiscountCustom source) {
				if (source == null) {
					clear();
					return;
				}
				
				super.set(source);
				setName(source.getName());
			}
			
			public boolean parseNode(String key, MessageNode node, String prefix) {
				if (super.parseNode(key, node, prefix)) return true;
				if (Comparator.compare(key, prefix + "n") == Comparator.RESULT_EQUAL) {
					setName(node.getText());
				} else return false;
				return true;
			}
		}

	}
	
	// CONSTANTS
	protected static final String NAVIGATOR = "nav";

	/**
	 * Names of stored nodes. parse compares them with names it has lowercased, so every constant
	 * used there must stay lowercase.
	 */
	protected static final String SERVER_DATA = "srv";

	protected static final String INTERFACE_DATA = "int";
	protected static final String INTERFACE_PLATFORM = "intp";
	protected static final String INTERFACE_ORDER_LIST_LINE_CUT_COUNT = "ordlcut";
	protected static final String INTERFACE_SECTOR_LIST_LINE_CUT_COUNT = "sctlcut";
	protected static final String INTERFACE_MESSAGE_LIST_LINE_CUT_COUNT = "msglcut";

	protected static final String INTERFACE_PERMANENT_BACKLIGHT = "pbl";

	protected static final String NOTIFICATION_DATA = "ntf";
	protected static final String NOTIFICATION_SETTINGS = "nts";

	protected static final String MESSAGE_LIST = "mlst";

	protected static final String ORDER_MODE_DATA = "omd";

	protected final static String TAXI_SERVICE_ID = "id";
	protected final static String TAXI_SERVICE_NAME = "nm";
	protected final static String TAXI_SERVICE_SETTLEMENT_NAME = "stl";
	
	protected static final String FONT_DATA = "fnt";
	
	/**
	 * Returns null here; this class supplies no data string of its own.
	 */
	public String getData() {
		return null;
	}
	
	/**
	 * Stores nothing and returns false; serialize builds the text that a caller would store.
	 */
	public boolean save() {
		return false;
	}
	
}
