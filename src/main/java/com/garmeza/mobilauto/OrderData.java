/*
 * Holds one order's fields (id, status, sectors, cost, route length, phone numbers, route points,
 * tariff settings) and converts them to and from a MessageNode tree whose children are keyed by
 * short tags. parse clears the object and walks the children once, sending each tag to a String
 * setter and filling a lazily created Preferences.Taximeter from the device and dtxo tariff
 * blocks. Only after that loop does it push any parsed messages into the shared MessageDataList
 * with the order id. serialize writes most of those tags back, and set copies another instance
 * field by field, sharing its route points but not its taximeter. getField exposes the same tags
 * as boxed values, and the static helpers combine order flags with PlatformUtilities abilities and
 * Preferences to decide whether the taximeter and navigator features apply.
 */
package com.garmeza.mobilauto;

import java.util.Enumeration;

/**
 * getField gives read access under the same short tags that parse and serialize use, plus the
 * derived keys nearsct, kmcost and radius, boxing numbers and returning null for unknown keys and
 * for some non-positive values.
 */
public class OrderData implements IComparable
{
	/**
	 * set() only ever turns this flag on, so copying an order that is not own into one that is
	 * leaves it own.
	 */
	private boolean isOwn = false;
	public boolean isMandatory = false;
	
	/**
	 * Stored as given; getId returns 0 for any value that Utilities.isIntegerPositive rejects, and
	 * parse reports success only when that filtered id is positive.
	 */
	private int id = 0;
	private int mobileParameters = 0;
	private int status = 0;
	/**
	 * pageIndex, sectorId and sectorIdEnd start at -1, but their String setters pass 0 as the
	 * fallback, and 0 equals PAGE_INDEX_HOT.
	 */
	private int pageIndex = -1;
	private int sectorId = -1;
	private int sectorIdEnd = -1;
	private int parameters = 0;
	private int closeStatus = 0;
	private int carTypeId = 0;
	/**
	 * Tags recorded by addButtonPressed; neither set() nor serialize touches them.
	 */
	private java.util.Vector<String> vectorButtonPressed = null;
	private double cost = 0D;
	private double routeLength = 0D;

	private int additionalParameters = 0;
	private double clientDiscountAccumulativeMaximumAmount = 0D;
		
	/**
	 * set() copies this only while it is still zero or negative, while parse overwrites it from
	 * the ordt tag; both fall back to Utilities.getNowDateLong when no positive time results.
	 */
	private long receivedDateTime = 0L;
	/**
	 * serveDateTime and serveDateTimeString are kept in step: each of their setters recomputes the
	 * other through Utilities.
	 */
	private long serveDateTime = 0L;

	private String serveDateTimeString = "";
	private String sectorName = null;
	private String data = "";
	/**
	 * Created on demand by insureTaximeter, for example while parse meets a tariff tag; while it
	 * stays null, serialize omits the d* tags.
	 */
	private Preferences.Taximeter taximeterInstance = null;
	private java.util.Vector<String> phoneNumberVector = null;

	/**
	 * null until insureOrderPointVector runs; it can also be non-null but empty after set() or
	 * clearOrderPointVector, so readers check both.
	 */
	private java.util.Vector<OrderPoint> orderPointVector = null;

	/**
	 * The message counters are neither parsed nor serialized here; only clear() and their setters
	 * change them.
	 */
	private int messageCount = 0;
	private int messageNotReadCount = 0;

	// Page Index
	public static final int PAGE_INDEX_HOT			= 0; 
	public static final int PAGE_INDEX_PRELIMINARY	= 1; 
	/**
	 * isRun compares pageIndex with PAGE_INDEX_RUNNING, and serialize(false) passes through only
	 * HOT and PRELIMINARY, writing -1 for RUNNING.
	 */
	public static final int PAGE_INDEX_RUNNING		= 2; 

	// Status
	public static final int STATUS_OPEN			= 0; 
	public static final int STATUS_RUN			= 1; 
	public static final int STATUS_CLOSED 		= 2; 

	// Parameters
	public static final int PARAMETER_NULL			= 0x0000; 				// 0
	/**
	 * Bit flags of the parameters field, tested with &; for example parameters 0x0084 (132) has
	 * both TAXIMETER and BYHOUR set, which isTaximeterEnabled checks for.
	 */
	public static final int PARAMETER_NONCASH		= 0x0001; 				// 1
	public static final int PARAMETER_TAXIMETER		= 0x0004;				// 4
	public static final int PARAMETER_BAGGAGE		= 0x0008;				// 8
	public static final int PARAMETER_ANIMAL		= 0x0010;				// 16
	public static final int PARAMETER_CHECK			= 0x0040;				// 64
	public static final int PARAMETER_BYHOUR		= 0x0080;				// 128
	public static final int PARAMETER_ONSTREET		= 0x0100;				// 256
	public static final int PARAMETER_COURIER		= 0x0200;				// 512
	/**
	 * ROUNDTRIP and ONLINE lie above the low 16 bits (262144 and 8388608 exceed 65535), so the
	 * mask needs the full int width.
	 */
	public static final int PARAMETER_ROUNDTRIP		= 0x040000;				// 262144
	public static final int PARAMETER_INCITY		= 0x0400;				// 1024
	public static final int PARAMETER_CONDITIONER	= 0x0800;				// 2048
	public static final int PARAMETER_PRELIMINARY	= 0x1000;				// 4096
	public static final int PARAMETER_ONLINE		= 0x800000;				// 8388608
	
	public static final int PARAMETER_CLIENT_DISCOUNT_PLAN_DECLINE		= 0x4000000;	// 67108864

	// Additional Parameters
	public static final int ADDITIONAL_PARAMETER_CLIENT_DISCOUNT_ACCUMULATIVE_USE	= 0x0002; 	// 2
	/**
	 * Bits of the separate additionalParameters field (oap tag); their values overlap the
	 * parameter bits (0x0004 is also PARAMETER_TAXIMETER), so the two masks must not be mixed.
	 */
	public static final int ADDITIONAL_PARAMETER_CLIENT_DISCOUNT_BONUS_TRIP_USE		= 0x0004; 	// 4
	public static final int ADDITIONAL_PARAMETER_CLIENT_DISCOUNT_BONUS_TRIP_USED	= 0x0008; 	// 8

	// Mobile Parameters
	public static final int MOBILE_PARAMETER_AIR_HOT				= 0x0000; 	// 0
	/**
	 * MOBILE_PARAMETER_AIR_HOT is 0, so an & test against it always gives 0 and cannot detect it
	 * as a bit.
	 */
	public static final int MOBILE_PARAMETER_AIR_PRELIMINARY		= 0x0001; 	// 1
	public static final int MOBILE_PARAMETER_PRELIMINARY			= 0x0002; 	// 2
	public static final int MOBILE_PARAMETER_REHANDLING				= 0x0004; 	// 4
	public static final int MOBILE_PARAMETER_NONCASH				= 0x0008; 	// 8
	
	/**
	 * Key that getField answers with cost divided by route length.
	 */
	public static final String KILOMETER_COST = "kmcost";

	public OrderData()
    {
    }

	/**
	 * Starts from the field defaults, so the receive-time guard in set() always takes the source's
	 * time here, or the current time if the source has none.
	 */
	public OrderData(OrderData data)
    {
		set(data);
    }

	/**
	 * Copies the fields that parse and serialize handle, plus carTypeId, from data. It goes
	 * through the setters so derived values such as serveDateTime are recomputed, and it replaces
	 * phone numbers and route points rather than merging them.
	 */
	public void set(OrderData data)
	{
		// A null source resets this order through clear() instead of throwing.
		if(data == null)
		{ // Error: data is NULL
			clear();
			return;
		}

		// Only turns the flag on; an existing own flag is kept even when data is not own.
		if(data.isOwn()) setOwn(true);

		setId(data.getId());
		setMobileParameters(data.getMobileParameters());
		setStatus(data.getStatus());
		setPageIndex(data.getPageIndex());
		setSectorId(data.getSectorId());
		setSectorIdEnd(data.getSectorIdEnd());
		setCost(data.getCost());
		setParameters(data.getParameters());
		setAdditionalParameters(data.getAdditionalParameters());
		setCloseStatus(data.getCloseStatus());
		setCarTypeId(data.getCarTypeId());
		setRouteLength(data.getRouteLength());
		
		// Keeps an already positive receive time; otherwise it takes the source's, and if that is
		// also unset it stamps the current time, so a copy never ends with a zero receive time.
		if(getReceivedDateTime() <= 0) setReceivedDateTime(data.getReceivedDateTime());
		if(getReceivedDateTime() <= 0) setReceivedDateTime(Utilities.getNowDateLong());

		// Goes through the String setter, so serveDateTime is recomputed from the text rather than
		// copied.
		setServeDateTimeString(data.getServeDateTimeString());
		setSectorName(data.getSectorName());
		setData(data.getData());
		setClientDiscountAccumulativeMaximumAmount(data.getClientDiscountAccumulativeMaximumAmount());
		
		// Re-adds each number through addPhoneNumber, so blank entries are dropped and the rest
		// are trimmed again.
		clearPhoneNumbers();
		for(int i = 0, n = data.getPhoneNumberCount(); i < n; i++) addPhoneNumber(data.getPhoneNumber(i));
		
		// The same OrderPoint objects are added, so both orders share them; null or invalid points
		// are skipped, and when none remain the vector is left empty rather than null.
		clearOrderPointVector();
		java.util.Vector<OrderPoint> vector = data.getOrderPointVector();
		if(vector != null && !vector.isEmpty())
		{
			for(int i = 0, n = vector.size(); i < n; i++)
			{
				OrderPoint orderPoint = vector.elementAt(i);
				if(orderPoint != null && orderPoint.isValid()) insureOrderPointVector().addElement(orderPoint);
			}
		}

		// A missing source taximeter drops this one. Otherwise this order keeps its own instance,
		// filled through Taximeter.set, so the two orders do not share a taximeter object.
		if(data.getTaximeter() == null) taximeterInstance = null;
		else insureTaximeter().set(data.getTaximeter());
	}
	
	/**
	 * Resets fields to their declared defaults, except isOwn, isMandatory, receivedDateTime,
	 * additionalParameters, clientDiscountAccumulativeMaximumAmount and the pressed buttons, which
	 * keep their values.
	 */
	public void clear()
	{
		id = 0;
		mobileParameters = 0;
		status = 0;
		pageIndex = -1;
		sectorId = sectorIdEnd = -1;
		parameters = 0;
		closeStatus = 0;
		carTypeId = 0;
		cost = 0D;
		routeLength = 0D;
		serveDateTime = 0L;
		serveDateTimeString = "";
		sectorName = null;
		data = "";
		phoneNumberVector = null;
		messageCount = 0;
		messageNotReadCount = 0;
		
		// Emptying the vector before dropping the reference means a caller still holding it from
		// getOrderPointVector sees it empty too; the taximeter is handled the same way through
		// clearTaximeter.
		clearOrderPointVector();
		orderPointVector = null;

		clearTaximeter();
		taximeterInstance = null;
	}

	public int getId()
	{
		return (Utilities.isIntegerPositive(id)) ? id : 0;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	/**
	 * The String overloads in this class parse with Utilities and pass 0 as the fallback value.
	 */
	public void setId(String id)
	{
		setId(Utilities.stringToInteger(id, 0));
	}

	public int getCarTypeId()
	{
		// carTypeId is filtered like id, but parse and serialize do not handle it; only set()
		// copies it.
		return (Utilities.isIntegerPositive(carTypeId)) ? carTypeId : 0;
	}
	public void setCarTypeId(int id)
	{
		this.carTypeId = id;
	}
	public void setCarTypeId(String id)
	{
		setCarTypeId(Utilities.stringToInteger(id, 0));
	}
	
	public boolean isOwn()
	{
		return isOwn;
	}
	public void setOwn(boolean value)
	{
		isOwn = value;
	}
	
	public int getMobileParameters()
	{
		// Negative values read as 0, so serialize writes op as 0 for them.
		return (mobileParameters < 0) ? 0 : mobileParameters;
	}
	public void setMobileParameters(int mobileParameters)
	{
		this.mobileParameters = mobileParameters;
	}
	public void setMobileParameters(String mobileParameters)
	{
		setMobileParameters(Utilities.stringToInteger(mobileParameters, 0));
	}

	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public void setStatus(String status)
	{
		setStatus(Utilities.stringToInteger(status, 0));
	}

	public int getPageIndex()
	{
		return pageIndex;
	}
	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}
	public void setPageIndex(String pageIndex)
	{
		setPageIndex(Utilities.stringToInteger(pageIndex, 0));
	}

	public int getSectorId()
	{
		return sectorId;
	}
	public void setSectorId(int sectorId)
	{
		this.sectorId = sectorId;
	}
	public void setSectorId(String sectorId)
	{
		setSectorId(Utilities.stringToInteger(sectorId, 0));
	}

	public int getSectorIdEnd()
	{
		return sectorIdEnd;
	}
	public void setSectorIdEnd(int sectorId)
	{
		this.sectorIdEnd = sectorId;
	}
	public void setSectorIdEnd(String sectorId)
	{
		setSectorIdEnd(Utilities.stringToInteger(sectorId, 0));
	}
	
	public String getServeDateTimeString()
	{
		return serveDateTimeString;
	}
	/**
	 * Storing the text also recomputes serveDateTime, which getField exposes under od.
	 */
	public void setServeDateTimeString(String data)
	{
		serveDateTimeString = data;
		serveDateTime = Utilities.stringToDateTime(serveDateTimeString);
	}

	public String getSectorName()
	{
		return sectorName;
	}
	public void setSectorName(String name)
	{
		sectorName = name;
	}

	public String getData()
	{
		return data;
	}
	/**
	 * The text passes through Utilities.stringClear before it is stored, and toString returns this
	 * cleaned value.
	 */
	public void setData(String data)
	{
		this.data = Utilities.stringClear(data);
	}
	
	/**
	 * Creates the list lazily, so orders without numbers hold no vector; getPhoneNumber and
	 * getPhoneNumberCount check the field first so that reading never creates it.
	 */
	protected java.util.Vector<String> getPhoneNumberVector()
	{
		if(phoneNumberVector == null) phoneNumberVector = new java.util.Vector<String>();
		return phoneNumberVector;
	}
		
	/**
	 * Empties an existing vector but keeps it; a null vector stays null.
	 */
	public void clearPhoneNumbers()
	{
		if(phoneNumberVector == null) return;
		phoneNumberVector.removeAllElements();
	}

	/**
	 * Returns the new number's index, or -1 when Utilities.isStringEmpty(phoneNumber, true)
	 * reports it empty. For example, adding " 555 " to an empty list stores "555" and returns 0.
	 */
	public int addPhoneNumber(String phoneNumber)
	{
		if(Utilities.isStringEmpty(phoneNumber, true)) return -1;
		getPhoneNumberVector().addElement(phoneNumber.trim());
		return getPhoneNumberVector().size() - 1;
	}
	/**
	 * A missing list or an out-of-range index gives an empty string rather than null, so
	 * getField("ou") returns "" for an order without numbers.
	 */
	public String getPhoneNumber(int index)
	{
		if(phoneNumberVector == null || index < 0 || index >= phoneNumberVector.size()) return "";
		return getPhoneNumberVector().elementAt(index);
	}
	public int getPhoneNumberCount()
	{
		return (phoneNumberVector == null) ? 0 : getPhoneNumberVector().size();
	}
	
	/**
	 * Returns only the data text set by setData, not a summary of the other fields.
	 */
	public String toString()
	{
		return getData();
	}
	
	/**
	 * Passes null as the version; the messages branch reads children only when the version
	 * compares equal to 0.1.0.
	 */
	public boolean parse(MessageNode node)
	{
		return parse(node, null);
	}

	/**
	 * Returns true only when a positive id was read, since every other tag is optional. Nested
	 * messages are kept aside until the loop ends and are then registered globally.
	 */
	public boolean parse(MessageNode node, String version)
	{
		// Clearing first means that fields absent from the node keep their defaults, apart from
		// those clear() leaves alone.
		clear();

		// The root must be named i; its name is trimmed but not lower-cased, unlike the child
		// tags.
		if(node == null || Comparator.compare(node.getName().trim(), "i") != Comparator.RESULT_EQUAL) return false;

		int countItem = node.getChildCount();
		MessageNode nodeItem;
		String tag;
		
		java.util.Vector<MessageData> messageDataVector = null;
		MessageData messageData;

		for(int iItem = 0; iItem < countItem; iItem++)
		{
			nodeItem = node.getChild(iItem);
			if(nodeItem == null) continue;
			
			// Child tags are trimmed and lower-cased before matching, so OE and oe reach the same
			// branch.
			tag = nodeItem.getName().trim().toLowerCase();

			// Each tag maps to one setter. Unknown tags fall through every branch and are ignored,
			// and a repeated tag overwrites the earlier value, except ou, which appends another
			// phone number.
			if(Comparator.compare(tag, "oe") == Comparator.RESULT_EQUAL)
			{
				setId(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "op") == Comparator.RESULT_EQUAL)
			{
				setMobileParameters(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "od") == Comparator.RESULT_EQUAL)
			{
				setServeDateTimeString(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ot") == Comparator.RESULT_EQUAL)
			{
				setStatus(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "om") == Comparator.RESULT_EQUAL)
			{
				setData(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "og") == Comparator.RESULT_EQUAL)
			{
				setPageIndex(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "os") == Comparator.RESULT_EQUAL)
			{
				setSectorId(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ok") == Comparator.RESULT_EQUAL)
			{
				setSectorIdEnd(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "oh") == Comparator.RESULT_EQUAL)
			{
				setSectorName(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ou") == Comparator.RESULT_EQUAL)
			{
				// Each ou child appends one number, so several may arrive; blank ones are dropped
				// by addPhoneNumber.
				addPhoneNumber(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ordt") == Comparator.RESULT_EQUAL)
			{
				// Overwrites the receive time unconditionally, unlike set(), which keeps a
				// positive one.
				setReceivedDateTime(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "oo") == Comparator.RESULT_EQUAL)
			{
				setCost(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ol") == Comparator.RESULT_EQUAL)
			{
				setRouteLength(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "messages") == Comparator.RESULT_EQUAL)
			{
				// Messages go into a local list instead of being stored at once, because the order
				// id they need may come from an oe tag later in the node.
				if(Comparator.compare(version, "0.1.0") == Comparator.RESULT_EQUAL && nodeItem.getChildCount() > 0)
			    { // ==== Версия 0.1.0 ===
					int countMessageData = nodeItem.getChildCount();
					for(int indexMessageData = 0; indexMessageData < countMessageData; indexMessageData++)
					{
						messageData = new MessageData();
						// Only messages whose own parse succeeds are kept, and the list is created
						// on the first success.
						if(messageData.parse(nodeItem.getChild(indexMessageData), version))
						{
							if(messageDataVector == null) messageDataVector = new java.util.Vector<MessageData>();
							messageDataVector.addElement(messageData);
						}
					} // for(int indexMessageData = 0; indexMessageData < countMessageData; indexMessageData++)...
				}
			}
			else if(Comparator.compare(tag, "oj") == Comparator.RESULT_EQUAL)
			{
				// oj carries the mask that the PARAMETER_* constants are tested against.
				setParameters(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ox") == Comparator.RESULT_EQUAL)
			{
				setCloseStatus(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "oi") == Comparator.RESULT_EQUAL)
			{ // ==== Коллекция точек маршрута заказа ====
				int countLocationNode = nodeItem.getChildCount();
				MessageNode locationNode;
				Location location;
				OrderPoint orderPoint;
				
			    for(int iLocationNode = 0; iLocationNode < countLocationNode; iLocationNode++)
				{
					locationNode = nodeItem.getChild(iLocationNode);
					if(locationNode == null) continue;

					tag = locationNode.getName().trim().toLowerCase();
					// Only children named i are route points, and each one is kept only if
					// parseLocationNode returns a Location for it.
					if(!Utilities.isStringEmpty(tag, true) && Comparator.compare(tag, "i") == Comparator.RESULT_EQUAL)
					{ // ==== Разобрать точку маршрута ====
						location = parseLocationNode(locationNode);
						if(location != null)
						{
							// The new OrderPoint gets only the longitude and latitude of the
							// parsed Location.
							orderPoint = new OrderPoint();
							orderPoint.setLongitude(location.getLongitude());
							orderPoint.setLatitude(location.getLatitude());
							insureOrderPointVector().addElement(orderPoint);
						}
					}
				} // for(int iLocationNode = 0; iLocationNode < countLocationNode; iLocationNode++)...
			}
			else if(Comparator.compare(tag, "oap") == Comparator.RESULT_EQUAL)
			{
				setAdditionalParameters(nodeItem.getText());
			}
			else if(Comparator.compare(tag, "ocdama") == Comparator.RESULT_EQUAL)
			{
				setClientDiscountAccumulativeMaximumAmount(nodeItem.getText());
			}

			// ==== Параметры устройства ====
			
	        else if(Comparator.compare(tag, "dt") == Comparator.RESULT_EQUAL)
	        {
	        	// The device tags and the later dtxo/mn block write the same taximeter defaults,
	        	// so the child that comes last wins; for example, dt followed by a dtxo block
	        	// holding mn/t leaves the mn value.
	        	insureTaximeter().setDefaultTariff(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dta") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultTariffAdd(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dtc") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultTariffCoefficient(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dca") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultCostAdd(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dcc") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultCostCoefficient(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dw") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultWaitAmount(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dwa") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultWaitAmountAdd(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dwc") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultWaitAmountCoefficient(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dmt") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultMinimalType(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dmd") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultMinimalDistance(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dm") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultMinimalAmount(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dma") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultMinimalAmountAdd(nodeItem.getText());
	        }
	        else if(Comparator.compare(tag, "dmc") == Comparator.RESULT_EQUAL)
	        {
	        	insureTaximeter().setDefaultMinimalAmountCoefficient(nodeItem.getText());
	        }

			// ==== Тариф прикрепления к парку ====

			else if(Comparator.compare(tag, "dtxo") == Comparator.RESULT_EQUAL)
			{ // ==== Разобрать список данных прикрепления к парку ====
				// dtxo nests four kinds of blocks: mn feeds the same defaults as the d* tags, cntr
				// the DefaultCountry setters, cntrrt the DefaultCountryRoundTrip setters and cdp
				// the client discount plans; other child names are ignored.
				int countTaxParkNode = nodeItem.getChildCount();
				MessageNode taxParkNode;
				
			    for(int iTaxParkNode = 0; iTaxParkNode < countTaxParkNode; iTaxParkNode++)
				{
					taxParkNode = nodeItem.getChild(iTaxParkNode);
					if(taxParkNode == null) continue;
					
					tag = taxParkNode.getName().trim().toLowerCase();
					if(Utilities.isStringEmpty(tag, true)) continue;
					
					if(Comparator.compare(tag, "mn") == Comparator.RESULT_EQUAL)
					{ // ==== Тариф сетевого парка ====
						int countNetworkNode = taxParkNode.getChildCount();
						MessageNode networkNode;
						for(int iNetworkNode = 0; iNetworkNode < countNetworkNode; iNetworkNode++)
						{
							networkNode = taxParkNode.getChild(iNetworkNode);
							if(networkNode == null) continue;
							
							tag = networkNode.getName().trim().toLowerCase();
							if(Utilities.isStringEmpty(tag, true)) continue;
							
							// Inside mn the keys drop the leading d of the top-level device tags;
							// for example t matches dt and mc matches dmc.
							if(Comparator.compare(tag, "t") == Comparator.RESULT_EQUAL)
					        {
								insureTaximeter().setDefaultTariff(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "ta") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultTariffAdd(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "tc") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultTariffCoefficient(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "ca") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultCostAdd(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "cc") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultCostCoefficient(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "w") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultWaitAmount(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "wa") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultWaitAmountAdd(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "wc") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultWaitAmountCoefficient(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "mt") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultMinimalType(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "md") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultMinimalDistance(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "m") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultMinimalAmount(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "ma") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultMinimalAmountAdd(networkNode.getText());
					        }
					        else if(Comparator.compare(tag, "mc") == Comparator.RESULT_EQUAL)
					        {
					        	insureTaximeter().setDefaultMinimalAmountCoefficient(networkNode.getText());
					        }
						} // for(int iNetworkNode = 0; iNetworkNode < countNetworkNode; iNetworkNode++)...
					}
					else if(Comparator.compare(tag, "cntr") == Comparator.RESULT_EQUAL)
					{ // ==== Тариф межгорода ====
						// cntr accepts only the five keys t, ta, tc, ca and cc; the wait and
						// minimal-amount keys have no country form here.
						int countCountryNode = taxParkNode.getChildCount();
						MessageNode countryNode;
						for(int iCountryNode = 0; iCountryNode < countCountryNode; iCountryNode++)
						{
							countryNode = taxParkNode.getChild(iCountryNode);
							if(countryNode == null) continue;
							
							tag = countryNode.getName().trim().toLowerCase();
							if(Utilities.isStringEmpty(tag, true)) continue;
							
							if(Comparator.compare(tag, "t") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryTariff(countryNode.getText());
							}
							else if(Comparator.compare(tag, "ta") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryTariffAdd(countryNode.getText());
							}
							else if(Comparator.compare(tag, "tc") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryTariffCoefficient(countryNode.getText());
							}
							else if(Comparator.compare(tag, "ca") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryCostAdd(countryNode.getText());
							}
							else if(Comparator.compare(tag, "cc") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryCostCoefficient(countryNode.getText());
							}
						} // for(int iCountryNode = 0; iCountryNode < countCountryNode; iCountryNode++)...
					}
					else if(Comparator.compare(tag, "cntrrt") == Comparator.RESULT_EQUAL)
					{ // ==== Тариф круговой поездки по межгороду ====
						// Takes the same five keys as cntr but sends them to the round-trip
						// setters.
						int countCountryNode = taxParkNode.getChildCount();
						MessageNode countryNode;
						for(int iCountryNode = 0; iCountryNode < countCountryNode; iCountryNode++)
						{
							countryNode = taxParkNode.getChild(iCountryNode);
							if(countryNode == null) continue;
							
							tag = countryNode.getName().trim().toLowerCase();
							if(Utilities.isStringEmpty(tag, true)) continue;
							
							if(Comparator.compare(tag, "t") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryRoundTripTariff(countryNode.getText());
							}
							else if(Comparator.compare(tag, "ta") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryRoundTripTariffAdd(countryNode.getText());
							}
							else if(Comparator.compare(tag, "tc") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryRoundTripTariffCoefficient(countryNode.getText());
							}
							else if(Comparator.compare(tag, "ca") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryRoundTripCostAdd(countryNode.getText());
							}
							else if(Comparator.compare(tag, "cc") == Comparator.RESULT_EQUAL)
							{
								insureTaximeter().setDefaultCountryRoundTripCostCoefficient(countryNode.getText());
							}
						} // for(int iCountryNode = 0; iCountryNode < countCountryNode; iCountryNode++)...
					}
					else if(Comparator.compare(tag, "cdp") == Comparator.RESULT_EQUAL)
					{ // ==== Тарифный план скидок клиента ====

						// Each cdp block gets fresh plan objects, and each is handed to the
						// taximeter only if some child filled it; otherwise that default is set to
						// null.
						Preferences.Taximeter.ClientDiscountPlanBase base = new Preferences.Taximeter.ClientDiscountPlanBase();
						boolean baseContainsData = false;

						Preferences.Taximeter.ClientDiscountPlanAccumulative acc = new Preferences.Taximeter.ClientDiscountPlanAccumulative();
						boolean accContainsData = false;
						
						Preferences.Taximeter.ClientDiscountPlanBonusTrip bt = new Preferences.Taximeter.ClientDiscountPlanBonusTrip();
						boolean btContainsData = false;
						
						java.util.Vector<Preferences.Taximeter.ClientDiscountCustom> discountCustomVector = null;
						
						int countClientDiscountNode = taxParkNode.getChildCount();
						MessageNode clientDiscountNode;
						for(int iClientDiscountNode = 0; iClientDiscountNode < countClientDiscountNode; iClientDiscountNode++)
						{
							clientDiscountNode = taxParkNode.getChild(iClientDiscountNode);
							if(clientDiscountNode == null) continue;
							
							tag = clientDiscountNode.getName().trim().toLowerCase();
							if(Utilities.isStringEmpty(tag, true)) continue;
							
							// Two layouts are accepted: an e element whose children are whole
							// discount nodes, or flat key-value children placed directly on the
							// cdp node.
							if(Comparator.compare(tag, "e") == Comparator.RESULT_EQUAL)
							{ // ==== Элементы плана скидок ====
								int countElementNode = clientDiscountNode.getChildCount();
								MessageNode elementNode;
								for(int iElementNode = 0; iElementNode < countElementNode; iElementNode++)
								{
									elementNode = clientDiscountNode.getChild(iElementNode);
									if(elementNode == null) continue;
									
									tag = elementNode.getName().trim().toLowerCase();
									if(Utilities.isStringEmpty(tag, true)) continue;

									if(Comparator.compare(tag, "base") == Comparator.RESULT_EQUAL)
									{ // ==== Информация о базовой скидке ====
										baseContainsData = Preferences.Taximeter.ClientDiscount.parseNode(base, elementNode);
									}
									else if(Comparator.compare(tag, "acc") == Comparator.RESULT_EQUAL)
									{ // ==== Информация о накопительной скидке ====
										accContainsData = Preferences.Taximeter.ClientDiscount.parseNode(acc, elementNode);
									}
									else if(Comparator.compare(tag, "bt") == Comparator.RESULT_EQUAL)
									{ // ==== Информация о бонусной поездке ====
										btContainsData = Preferences.Taximeter.ClientDiscount.parseNode(bt, elementNode);
									}
									else
									{ // ==== Неизвестный тип скидки ====
										// Any other element name is parsed as a custom discount
										// and kept only when parseNode reports data, so several
										// custom discounts can collect.
										Preferences.Taximeter.ClientDiscountCustom discountCustom = new Preferences.Taximeter.ClientDiscountCustom();
										if(Preferences.Taximeter.ClientDiscount.parseNode(discountCustom, elementNode))
										{
											if(discountCustomVector == null) discountCustomVector = new java.util.Vector<Preferences.Taximeter.ClientDiscountCustom>();
											discountCustomVector.add(discountCustom);
										} // if(Preferences.Taximeter.ClientDiscount.parseNode(discountCustom, elementNode))...
									} // else...
								} // for(int iElementNode = 0; iElementNode < countElementNode; iElementNode++)...
							}
							else
							{ // ==== Разобрать пару параметр-значение плана скидок ====
								
								// The key is offered to base, acc and bt in turn, with "", "acc"
								// and "bt" as the third argument; the first plan whose parseNode
								// accepts it claims it, and a key that none accept is dropped.
								if(base.parseNode(tag, clientDiscountNode, "")) baseContainsData = true;
								else if(acc.parseNode(tag, clientDiscountNode, "acc")) accContainsData = true;
								else if(bt.parseNode(tag, clientDiscountNode, "bt")) btContainsData = true;

							} // else...
						} // for(int iClientDiscountNode = 0; iClientDiscountNode < countClientDiscountNode; iClientDiscountNode++)...

						// Runs even when nothing matched, so a cdp block without data sets every
						// plan and the custom list to null, overwriting any set by an earlier cdp
						// block, and creates the taximeter if needed.
						insureTaximeter().setDefaultClientDiscountPlanBase(baseContainsData ? base : null);
						insureTaximeter().setDefaultClientDiscountPlanAccumulative(accContainsData ? acc : null);
						insureTaximeter().setDefaultClientDiscountPlanBonusTrip(btContainsData ? bt : null);
						insureTaximeter().setDefaultClientDiscountCustomVector(discountCustomVector);
						
					}
				} // for(int iTaxParkNode = 0; iTaxParkNode < countTaxParkNode; iTaxParkNode++)...
			}
		} // for(int iItem = 0; iItem < countItem; iItem++)...

		// ==== Проверить - есть ли сообщения для отдельного сохранения ====
		if(messageDataVector != null)
		{
			// Runs after the loop so that getId reflects the oe tag wherever it appeared; each
			// message is stamped with that id and added to the MessageDataList singleton.
			java.util.Enumeration<MessageData> enumerationMessageData = messageDataVector.elements();
			while(enumerationMessageData.hasMoreElements())
			{ // ==== Добавить сообщение в список ====
				messageData = enumerationMessageData.nextElement();
				if(messageData == null) continue;
				messageData.setOrderId(getId());
				MessageDataList.getInstance().addItem(messageData);
			} // while(enumerationMessageData.hasMoreElements())...
		}

		// A node without ordt, on an order with no positive time kept from before, gets the
		// current time.
		if(getReceivedDateTime() <= 0) setReceivedDateTime(Utilities.getNowDateLong());

		// Success means only that a positive id was found.
		return (Utilities.isIntegerPositive(getId())) ? true : false;
	}

	/**
	 * Defaults to the mobile form, in which og is always written as -1.
	 */
	public MessageNode serialize()
	{
		return serialize(true);
	}

	public MessageNode serialize(boolean isMobile)
	{
		// The root is named i, the name parse requires.
		MessageNode node = new MessageNode();
		node.setName("i");
		node.addChild("oe", Integer.toString(getId()));
		node.addChild("op", Integer.toString(getMobileParameters()));
		node.addChild("od", getServeDateTimeString());
		node.addChild("ot", Integer.toString(getStatus()));
		node.addChild("om", getData());

		// For example, serialize(false) on a PRELIMINARY order writes og as 1, while a RUNNING
		// order, or any order when isMobile is true, writes -1.
		int pageIndexValue = -1;
		if(!isMobile)
		{
			int pageIndex = getPageIndex();
			
			if (pageIndex == OrderData.PAGE_INDEX_HOT || pageIndex == OrderData.PAGE_INDEX_PRELIMINARY)
			{
				pageIndexValue = pageIndex;
			}
		}

		node.addChild("og", Integer.toString(pageIndexValue));
		node.addChild("os", Integer.toString(getSectorId()));
		node.addChild("ok", Integer.toString(getSectorIdEnd()));
		node.addChild("oh", getSectorName());

		// Writes one ou child per number, in list order; parse appends them in the same order, so
		// a round trip keeps it.
		for(int i = 0, n = getPhoneNumberCount(); i < n; i++) node.addChild("ou", getPhoneNumber(i));
		
		node.addChild("ordt", Long.toString(getReceivedDateTime()));
		// Doubles are written with Double.toString, and the String setters read them back through
		// Utilities.stringToDouble.
		node.addChild("oo", Double.toString(getCost()));
		node.addChild("ol", Double.toString(getRouteLength()));
		node.addChild("oj", Integer.toString(getParameters()));
		node.addChild("ox", Integer.toString(getCloseStatus()));
		node.addChild("oap", Integer.toString(getAdditionalParameters()));
		node.addChild("ocdama", Double.toString(getClientDiscountAccumulativeMaximumAmount()));
		// ==== Параметры устройства ====

		node.addChild("cct", "1");

		// Null and invalid points are skipped, and oi is added only when at least one point was
		// written, so an empty or all-invalid list produces no oi tag.
		if(orderPointVector != null)
		{ // ==== Вставить коллекцию точек маршрута заказа ====
			MessageNode orderPointNode = new MessageNode();
			
			OrderPoint orderPoint;
			Enumeration<OrderPoint> enumerationPoints = orderPointVector.elements();
			
			while(enumerationPoints.hasMoreElements())
			{
				orderPoint = enumerationPoints.nextElement();
				if(orderPoint == null || !orderPoint.isValid()) continue;
				
				MessageNode locationNode = new MessageNode();
				locationNode.setName("i");
				// Written as lng and lat, which parseLocationNode accepts alongside x and y.
				locationNode.addChild("lng", Double.toString(orderPoint.getLongitude()));
				locationNode.addChild("lat", Double.toString(orderPoint.getLatitude()));
				
				orderPointNode.addChild(locationNode);
			} // while(enumerationPoints.hasMoreElements())...
			
			if(orderPointNode.getChildCount() > 0)
			{
				orderPointNode.setName("oi");
				node.addChild(orderPointNode);
			}
		} // if(orderPointVector != null)...
		
		// Only the thirteen flat d* defaults are written here; the values read from cntr, cntrrt
		// and cdp blocks have no counterpart in this output.
		if(taximeterInstance != null)
		{
			node.addChild("dt", 										Double.toString(taximeterInstance.getDefaultTariff()));
			node.addChild("dta", 									Double.toString(taximeterInstance.getDefaultTariffAdd()));
			node.addChild("dtc", 									Double.toString(taximeterInstance.getDefaultTariffCoefficient()));
			node.addChild("dca", 										Double.toString(taximeterInstance.getDefaultCostAdd()));
			node.addChild("dcc", 										Double.toString(taximeterInstance.getDefaultCostCoefficient()));
			node.addChild("dw", 									Double.toString(taximeterInstance.getDefaultWaitAmount()));
			node.addChild("dwa", 								Double.toString(taximeterInstance.getDefaultWaitAmountAdd()));
			node.addChild("dwc", 								Double.toString(taximeterInstance.getDefaultWaitAmountCoefficient()));
			node.addChild("dmt", 									Double.toString(taximeterInstance.getDefaultMinimalType()));
			node.addChild("dmd", 								Double.toString(taximeterInstance.getDefaultMinimalDistance()));
			node.addChild("dm", 								Double.toString(taximeterInstance.getDefaultMinimalAmount()));
			node.addChild("dma", 							Double.toString(taximeterInstance.getDefaultMinimalAmountAdd()));
			node.addChild("dmc", 							Double.toString(taximeterInstance.getDefaultMinimalAmountCoefficient()));
		}
		
		return node;
	}

	/**
	 * Reads coordinates from children named x or lng and y or lat, in any order; a later duplicate
	 * overwrites an earlier one. Location.IsValid decides whether the pair is usable, and null is
	 * returned otherwise or when the node itself is null.
	 */
	static Location parseLocationNode(MessageNode locationNode)
	{
		Location location = null;
		if(locationNode == null) return location;
		
		int countNode = locationNode.getChildCount();
		// -1000 is both the starting value and the fallback given to Utilities.objectToDouble, so
		// an absent coordinate and an unreadable one reach Location.IsValid as the same value.
		double longitude = -1000D, latitude = -1000D;
		String tagLowerCase;
		MessageNode node;
	    for(int iNode = 0; iNode < countNode; iNode++)
		{
			node = locationNode.getChild(iNode);
			if(node == null) continue;

			tagLowerCase = node.getName().trim().toLowerCase();
			if(Utilities.isStringEmpty(tagLowerCase, true)) continue;

			if(Comparator.compare(tagLowerCase, "x") == Comparator.RESULT_EQUAL || Comparator.compare(tagLowerCase, "lng") == Comparator.RESULT_EQUAL)
			{
				longitude = Utilities.objectToDouble(node.getText(), -1000D);
			}
			else if(Comparator.compare(tagLowerCase, "y") == Comparator.RESULT_EQUAL || Comparator.compare(tagLowerCase, "lat") == Comparator.RESULT_EQUAL)
			{
				latitude = Utilities.objectToDouble(node.getText(), -1000D);
			}
		}

		if(Location.IsValid(longitude, latitude))
		{
			// The Location constructor takes latitude first, the reverse of the IsValid call
			// above.
			location = new Location(latitude, longitude);
		}
		
		return location;
	}
	
	public long getServeDateTime()
	{
		return serveDateTime;
	}
	/**
	 * Keeps the text form in step, so serialize writes the od text produced by
	 * Utilities.dateTimeToString.
	 */
	public void setServeDateTime(long serveDateTime)
	{
		this.serveDateTime = serveDateTime;
		serveDateTimeString = Utilities.dateTimeToString(serveDateTime);
	}

    public Object getField(String field)
	{
        if(Comparator.compare(field, "oe") == Comparator.RESULT_EQUAL) return new Integer(getId());
        if(Comparator.compare(field, "op") == Comparator.RESULT_EQUAL) return new Integer(getMobileParameters());
        // od returns the parsed long rather than the stored text, so callers get a numeric time.
        if(Comparator.compare(field, "od") == Comparator.RESULT_EQUAL) return new Long(getServeDateTime());
        if(Comparator.compare(field, "ot") == Comparator.RESULT_EQUAL) return new Integer(getStatus());
        if(Comparator.compare(field, "om") == Comparator.RESULT_EQUAL) return getData();
        if(Comparator.compare(field, "og") == Comparator.RESULT_EQUAL) return new Integer(getPageIndex());
        if(Comparator.compare(field, "os") == Comparator.RESULT_EQUAL) return new Integer(getSectorId());
        // nearsct is an alias that returns the same start sector as os.
        if(Comparator.compare(field, "nearsct") == Comparator.RESULT_EQUAL) return new Integer(getSectorId());
        if(Comparator.compare(field, "ok") == Comparator.RESULT_EQUAL) return new Integer(getSectorIdEnd());
        if(Comparator.compare(field, "oh") == Comparator.RESULT_EQUAL) return getSectorName();
        // Only the first phone number is exposed; an order without numbers gives an empty string.
        if(Comparator.compare(field, "ou") == Comparator.RESULT_EQUAL) return getPhoneNumber(0);
        if(Comparator.compare(field, "ordt") == Comparator.RESULT_EQUAL) return new Long(getReceivedDateTime());
        // A cost or route length of zero or less becomes null rather than a boxed 0.
        if(Comparator.compare(field, "oo") == Comparator.RESULT_EQUAL) return (getCost() <= 0D) ? null : new Double(getCost());
        if(Comparator.compare(field, "ol") == Comparator.RESULT_EQUAL) return (getRouteLength() <= 0D) ? null : new Double(getRouteLength());
        
        // kmcost divides cost by route length; for example, cost 300 over length 12 gives 25.0. A
        // length of zero or less returns null and so avoids dividing by zero, while a cost of
        // exactly 0 still gives 0.0 here even though oo returns null for it.
        if(Comparator.compare(field, KILOMETER_COST) == Comparator.RESULT_EQUAL)
        {
        	double routeLength = getRouteLength();
        	if(routeLength <= 0D) return null;

        	double cost = getCost();
        	if(cost < 0D) return null;
        	
        	return new Double(cost / routeLength);
        }
        
        if(Comparator.compare(field, "ox") == Comparator.RESULT_EQUAL) return new Integer(getCloseStatus());
        
        if(Comparator.compare(field, "radius") == Comparator.RESULT_EQUAL)
        {
	        // radius returns the first route point object, not a number; with no points it falls
	        // through to null.
	        if(orderPointVector != null && !orderPointVector.isEmpty())
	        {
	        	return orderPointVector.firstElement();
	        }
        }
        
        return null;
	}
	
	public double getCost()
	{
		return cost;
	}
	public void setCost(double cost)
	{
		this.cost = cost;
	}
	/**
	 * Assigns the field directly with 0 as the fallback for Utilities.stringToDouble, which
	 * matches calling setCost(double) with the parsed value.
	 */
	public void setCost(String cost)
	{
		this.cost = Utilities.stringToDouble(cost, 0D);
	}

	public double getRouteLength()
	{
		return routeLength;
	}
	public void setRouteLength(double routeLength)
	{
		this.routeLength = routeLength;
	}
	public void setRouteLength(String routeLength)
	{
		this.routeLength = Utilities.stringToDouble(routeLength, 0D);
	}
	
	public long getReceivedDateTime()
	{
		return receivedDateTime;
	}
	public void setReceivedDateTime(long receivedDateTime)
	{
		this.receivedDateTime = receivedDateTime;
	}
	/**
	 * Assigns the field directly with 0 as the fallback for Utilities.stringToLong.
	 */
	public void setReceivedDateTime(String receivedDateTime)
	{
		this.receivedDateTime = Utilities.stringToLong(receivedDateTime, 0L);
	}

	public int getMessageCount()
	{
		return (messageCount < 0) ? 0 : messageCount;
	}
	/**
	 * Negative counts are stored as 0, and an unchanged value returns early without a write.
	 */
	public void setMessageCount(int count)
	{
		if(messageCount == count) return;
		messageCount = (count < 0) ? 0 : count;
	}
	
	public int getMessageNotReadCount()
	{
		return (messageNotReadCount < 0) ? 0 : messageNotReadCount;
	}
	public void setMessageNotReadCount(int count)
	{
		if(messageNotReadCount == count) return;
		messageNotReadCount = (count < 0) ? 0 : count;
	}

	public int getParameters()
	{
		return parameters;
	}
	public void setParameters(int parameters)
	{
		this.parameters = parameters;
	}
	public void setParameters(String parameters)
	{
		setParameters(Utilities.stringToInteger(parameters, 0));
	}
	
	public int getAdditionalParameters()
	{
		return this.additionalParameters;
	}
	public void setAdditionalParameters(int parameters)
	{
		this.additionalParameters = parameters;
	}
	public void setAdditionalParameters(String parameters)
	{
		setAdditionalParameters(Utilities.stringToInteger(parameters, 0));
	}

	public double getClientDiscountAccumulativeMaximumAmount()
	{
		return this.clientDiscountAccumulativeMaximumAmount;
	}
	public void setClientDiscountAccumulativeMaximumAmount(double amount)
	{
		this.clientDiscountAccumulativeMaximumAmount = amount;
	}
	public void setClientDiscountAccumulativeMaximumAmount(String amount)
	{
		setClientDiscountAccumulativeMaximumAmount(Utilities.stringToDouble(amount, 0D));
	}
	
	/**
	 * Only closeStatus 1 counts as done; any other value, including the default 0, does not.
	 */
	public boolean isClosedDone()
	{
		return closeStatus == 1 ? true : false;
	}
	
	public int getCloseStatus()
	{
		return closeStatus;
	}
	public void setCloseStatus(int status)
	{
		this.closeStatus = status;
	}
	public void setCloseStatus(String status)
	{
		setCloseStatus(Utilities.stringToInteger(status, 0));
	}

	public Preferences.Taximeter getTaximeter()
	{
		return taximeterInstance;
	}
	/**
	 * Creates the taximeter on first use and returns the same instance afterwards, so every tariff
	 * tag that parse meets lands in one object.
	 */
	public Preferences.Taximeter insureTaximeter()
	{
		if(taximeterInstance == null) taximeterInstance = new Preferences.Taximeter();
		return taximeterInstance;
	}
	/**
	 * Clears the contents but keeps the instance, so getTaximeter stays non-null afterwards.
	 */
	public void clearTaximeter()
	{
		if(taximeterInstance != null) taximeterInstance.clear();
	}

	public java.util.Vector<OrderPoint> getOrderPointVector()
	{
		return orderPointVector;
	}
	/**
	 * Creates the list on first use and returns the same vector afterwards, including after
	 * clearOrderPointVector has emptied it.
	 */
	public java.util.Vector<OrderPoint> insureOrderPointVector()
	{
		if(orderPointVector == null) orderPointVector = new java.util.Vector<OrderPoint>();
		return orderPointVector;
	}
	public void clearOrderPointVector()
	{
		// Empties in place without dropping the reference.
		if(orderPointVector != null) orderPointVector.removeAllElements();
	}

	/**
	 * The order side holds when there is no order, when its id is not positive, or when its
	 * parameters carry the TAXIMETER or BYHOUR bit; for example parameters 132 passes, while 1
	 * (NONCASH only) on an order with a positive id does not. With the checkbox checked the
	 * location ability must report ENABLED for isRun; otherwise it only needs to be available.
	 */
	public static boolean isTaximeterEnabled(OrderData orderData, boolean isCheckedTaximeterCheckBox, boolean isRun)
	{
		// The taximeter needs the location ability
		if((orderData == null || !Utilities.isIntegerPositive(orderData.getId()) || (orderData.getParameters() & OrderData.PARAMETER_TAXIMETER) > 0 || (orderData.getParameters() & OrderData.PARAMETER_BYHOUR) > 0) && (isCheckedTaximeterCheckBox ? (PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, isRun) == Application.ABILITY_ENABLED_STATUS_ENABLED) : PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION)))
		{
			// Reads the global taximeter preference, not this order's taximeterInstance.
			Preferences.Taximeter taximeter = Preferences.getInstance().getTaximeter();
			return (taximeter != null && taximeter.isEnabled()) ? true : false;
		}

		return false;
	}

	/**
	 * && binds tighter than ||, so the test reads: unchecked and the navigation ability available,
	 * or checked and its status ENABLED for isRun.
	 */
	public static boolean isNavigatorEnabled(OrderData orderData, boolean isCheckedNavigatorCheckBox, boolean isRun)
	{
		// Ability 2 is the navigator
		if(!isCheckedNavigatorCheckBox && PlatformUtilities.isAbilityAvailable(Application.ABILITY_NAVIGATION) || isCheckedNavigatorCheckBox && PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_NAVIGATION, isRun) == Application.ABILITY_ENABLED_STATUS_ENABLED)
		{
			Preferences.Navigator navigator = Preferences.getInstance().getNavigator();
			// The global navigator must be enabled, and an order, if one is given, must have at
			// least one route point; a null order passes, while a non-null but empty vector fails.
			return ((navigator != null && navigator.isEnabled() && (orderData == null || (orderData.getOrderPointVector() != null && !orderData.getOrderPointVector().isEmpty()))) ? true : false);
		}

		return false;
	}
	
	/**
	 * An empty tag never counts as pressed, and matching uses equals through Vector.contains.
	 */
	public boolean isButtonPressed(String buttonTag)
	{
		return (!Utilities.isStringEmpty(buttonTag, false) && vectorButtonPressed != null && vectorButtonPressed.contains(buttonTag)) ? true : false;
	}
	/**
	 * Tags are appended without a duplicate check, and the list is created on first use.
	 */
	public void addButtonPressed(String buttonTag)
	{
		if(vectorButtonPressed == null) vectorButtonPressed = new java.util.Vector<String>();
		vectorButtonPressed.addElement(buttonTag);
	}
	/**
	 * Drops the list entirely, so isButtonPressed returns false until the next addButtonPressed.
	 */
	public void clearButtonPressed()
	{
		if(vectorButtonPressed != null)
		{
			vectorButtonPressed.clear();
			vectorButtonPressed = null;
		}
	}
	
	/**
	 * True only for PAGE_INDEX_RUNNING (2); the default -1 and the hot and preliminary pages give
	 * false.
	 */
	public boolean isRun()
	{
		return (getPageIndex() == PAGE_INDEX_RUNNING) ? true : false;
	}
}
