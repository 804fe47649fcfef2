/*
 * Represents one protocol message as an XML tree whose root is a "data" element. parse turns a
 * string or bytes into this object: it reads the envelope children (operation id, result,
 * datetime, text, message ids, item list) into fields and keeps the whole tree in dataNode.
 * serialize writes those fields back as envelope children, placed beside the tree's other
 * children. Operation ids may carry a 1000 offset that marks an answer; getOperationId strips it,
 * and both parse and serialize accept only ids from a fixed list. The factories build outgoing
 * requests with credentials from Preferences, and createMessageOrder can fill an order item with
 * taximeter figures.
 */
package com.garmeza.mobilauto;

public class Message {
	
	/**
	 * Element names used in the XML; parse trims and lowercases child names before comparing, so
	 * the names it matches must stay lowercase to be found.
	 */
	public class Tag {
		public static final String OPERATION_ID = "f";
		public static final String RESULT = "r";
		public static final String DATA = "data";
		public static final String ITEMS = "e";
		public static final String ITEM = "i";
		public static final String SECTOR_ID = "s";
		public static final String SECTOR_NAME = "h";
		public static final String SECTOR_DRIVER_COUNT = "c";
		public static final String SECTOR_DRIVER_LIST = "l";
		public static final String DATETIME = "t";
		public static final String ORDER_DATA = "om";
		public static final String ORDER_DATA_ID = "oe";
		public static final String ORDER_DATA_SECTOR_ID = "os";
		public static final String ORDER_DATA_SECTOR_NAME = "oh";
		public static final String ORDER_DATA_PAGE_INDEX = "og";
		public static final String ORDER_DATA_POINT_LIST = "oi";
		public static final String ORDER_DATA_MESSAGE_LIST = "omlst";
        public static final String ORDER_DATA_ROUTE_LENGTH = "ol";
        public static final String ORDER_DATA_SERVE_DATETIME = "od";
        public static final String ORDER_DATA_RECEIVED_DATETIME = "ordt";
        public static final String ORDER_DATA_SECTOR_ID_END = "ok";
        public static final String ORDER_DATA_STATUS = "ot";
		public static final String ORDER_DATA_PHONE_NUMBER = "ou";
		public static final String ORDER_DATA_COST = "oo";
		public static final String ORDER_DATA_PARAMETERS = "oj";
        public static final String ORDER_DATA_CLOSE_STATUS = "ox";
        public static final String ORDER_DATA_MOBILE_PARAMETERS = "op";
        public static final String ORDER_DATA_ADDITIONAL_PARAMETERS = "oap";
        public static final String ORDER_DATA_CLIENT_DISCOUNT_ACCUMULATIVE_MAXIMUM_AMOUNT = "ocdama";
		public static final String SECTOR_DATA_ID = "si";
		public static final String SECTOR_DATA_NAME = "sn";
		public static final String SECTOR_DATA_DRIVER_COUNT = "sc";
		public static final String SECTOR_DATA_DRIVER_LIST = "sl";
		public static final String PHONE_NUMBER = "n";
		public static final String LOGIN = "a";
		public static final String PASSWORD = "p";
		public static final String STATUS = "u";
		public static final String PHONE_MODEL = "x";
		public static final String SOFTWARE_VERSION = "v";
		public static final String BALANCE_CHANGED_DATETIME = "k";
		public static final String BALANCE = "j";
		public static final String MESSAGE_ID = "m";
		public static final String ANSWER_MESSAGE_ID = "b";
		public static final String TEXT = "g";
		public static final String MESSAGE_DATA_ID = "mdid";
		public static final String MESSAGE_DATA_TYPE = "mdt";
		public static final String MESSAGE_DATA_DATETIME = "mddt";
		public static final String MESSAGE_DATA_DATETIME_STRING = "mddts";
		public static final String MESSAGE_DATA_READ = "mdr";
		public static final String MESSAGE_DATA_TEXT = "mdtxt";
		public static final String SECTOR_POSITION = "z";
	}
	
	/**
	 * Request codes; an id that exceeds Answer by one of these codes is an answer to that request,
	 * e.g. 1056 answers 56 (MS_Order_Info).
	 */
	public class OperationID {
		public static final int Null = 0;
		public static final int Answer = 1000;
		
		public static final int MS_Null = 1;
		public static final int MS_AirNumber_Null = 2;
		public static final int MS_AirNumber_Read = 3;
		public static final int MS_AirNumber_Edit = 4;
		public static final int MS_AirNumber_Exit = 5;
		
		public static final int MS_Sector_Null = 20;
		public static final int MS_Sector_List = 21;
		public static final int MS_Sector_ListOpen = 22;
		public static final int MS_Sector_StandIn = 23;
		public static final int MS_Sector_TakeOff = 24;
		public static final int MS_Sector_ListDrivers = 25;
		public static final int MS_Sector_NearSectorList = 26;
		public static final int MS_Sector_MoveDown = 27;
		
		public static final int MS_Order_Null = 50;
		public static final int MS_Order_Take = 51;
		public static final int MS_Order_ListCurrent = 52;
		public static final int MS_Order_ListCurrentPrelim = 53;
		public static final int MS_Order_ListPrelim = 54;
		public static final int MS_Order_ListOwn = 55;
		public static final int MS_Order_Info = 56;
		public static final int MS_Order_Mandatory = 57;
		public static final int MS_Order_CarArrived = 58;
		public static final int MS_Order_Accidently = 59;
		public static final int MS_Order_StartTaximeter = 60;
		public static final int MS_Order_CallClientTransfer = 61;
		public static final int MS_Order_StopTaximeter = 62;
		public static final int MS_Order_AddPoint = 118;
		
		public static final int MS_Message_Null = 100;
		public static final int MS_Message_CallDispatcher = 101;
		public static final int MS_Message_Danger = 102;
		public static final int MS_Order_TakeOutPassangers = 103;
		public static final int MS_Order_WithPassangers = 104;
		public static final int MS_Order_Close = 105;
		public static final int MS_Order_RouteExtend = 106;
		public static final int MS_Message_LastOrderInfo = 107;
		public static final int MS_Order_Late = 108;
		public static final int MS_Message_SectorListDrivers = 109;
		public static final int MS_Message_OwnOrder = 110;
		public static final int MS_Order_Map = 111;
		public static final int MS_Message_ForDispatcher = 112;
		public static final int MS_Message_ForDriver = 113;
		public static final int MS_Message_Balance = 114;
		public static final int MS_Order_Register = 115;
		public static final int MS_Order_Idle = 116;
		public static final int MS_Message_Transactions = 117;
		public static final int MS_Order_CancelClient = 119;
		public static final int MS_Message_Finances = 120;
		
		public static final int MS_Location_Null = 180;
		public static final int MS_Location_List = 181;
		
		public static final int MS_System_Null = 200;
		public static final int MS_System_Settings = 201;
	}

	public static final String ORDER_LIST = "olst";
	public static final int RESULT_CODE_UPDATE_NEEDED = 2;
	
	protected int operationId = OperationID.Null;
	/**
	 * -1 means no result; serialize writes the r element only while this is non-negative.
	 */
	protected int result = -1;
	/**
	 * Kept in step with dateTimeString by both datetime setters, so either form can be read after
	 * setting the other.
	 */
	protected long dateTime = 0;
	protected String text = null;
	protected String id = null;
	protected String dateTimeString = null;
	/**
	 * -1 means absent; serialize writes m only when this is 0 or more, and answerMessageId below
	 * follows the same rule for b.
	 */
	protected int messageId = -1;
	protected int answerMessageId = -1;
	/**
	 * Root of the parsed or built tree; its non-envelope children, such as the login and password
	 * added by createMessage, are carried into serialized output.
	 */
	protected MessageNode dataNode = null;
	/**
	 * The "e" child found by parse; serialize always appends it last and creates an empty one when
	 * this is null.
	 */
	protected MessageNode itemListNode = null;

	public Message() {
		super();
	}
	
	/**
	 * The parse result is discarded here, so callers must check isOperationIdValid to know whether
	 * the input was accepted.
	 */
	public Message(String messageXMLString) {
		super();
		parse(messageXMLString);
	}
	
	/**
	 * The string is encoded as UTF-8, and UTF-8 is also passed to the XML parser as the default
	 * charset.
	 */
	public boolean parse(String messageXMLString) {
		return parse(messageXMLString, "UTF-8", "UTF-8");
	}
	
	private boolean parse(String messageXMLString, String messageStringEncoding, String xmlEncoding) {
		// Clearing first means a rejected input never leaves fields from a previously parsed
		// message behind.
		clear();
		if (Utilities.isStringEmpty(messageXMLString, true))
			return false;
		// Inputs that Defaults.isMessageSpecial reports are not parsed as XML and give false.
		if (Defaults.isMessageSpecial(messageXMLString))
			return false;
        try {
			byte[] messageData = null;
			if (messageStringEncoding == null)
				messageData = messageXMLString.getBytes();
			else
				messageData = messageXMLString.getBytes(messageStringEncoding);
        	return parse(messageData, xmlEncoding);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
	}
	
	public boolean parse(byte[] messageData) {
		// A null default charset leaves the charset choice to PlatformUtilities.parseXML.
		return parse(messageData, null);
	}
	
	private boolean parse(byte[] messageData, String defaultCharset) {
		clear();
		if (messageData == null)
			return false;
		// dataNode is always null at this point, since clear() ran just above.
		MessageNode parsed = PlatformUtilities.parseXML(messageData, defaultCharset, dataNode);
		if (parsed == null)
			return false;
		if (dataNode != parsed)
			dataNode = parsed;
		// The root name must match "data" as it stands, without the trimming and lowercasing
		// applied to children; otherwise the tree is dropped and false is returned.
		if (Comparator.compare(dataNode.getName(), Tag.DATA) != Comparator.RESULT_EQUAL) {
			dataNode = null;
			return false;
		}
		final int childCount = dataNode.getChildCount();
		String childName = null;
		MessageNode child = null;
		// Each child with a known name fills one field, and a repeated tag overwrites the earlier
		// value; unknown children are skipped here but remain in dataNode.
		for (int i = 0; i < childCount; ++i) {
			child = dataNode.getChild(i);
			if (child == null)
				continue;
			childName = child.getName();
			if (Utilities.isStringEmpty(childName, true))
				continue;
			childName = childName.trim().toLowerCase();
			if (Comparator.compare(childName, Tag.OPERATION_ID) == Comparator.RESULT_EQUAL) { // f
				setOperationId(child.getText());
			} else if (Comparator.compare(childName, Tag.RESULT) == Comparator.RESULT_EQUAL) { // r
				setResult(child.getText());
			} else if (Comparator.compare(childName, Tag.ITEMS) == Comparator.RESULT_EQUAL) { // e
				itemListNode = child;
			} else if (Comparator.compare(childName, Tag.DATETIME) == Comparator.RESULT_EQUAL) {
				// setDateTimeString also derives the numeric dateTime, falling back to 0 when the
				// text does not convert.
				setDateTimeString(child.getText());
			} else if (Comparator.compare(childName, Tag.TEXT) == Comparator.RESULT_EQUAL) {
				setText(child.getText());
			} else if (Comparator.compare(childName, Tag.MESSAGE_ID) == Comparator.RESULT_EQUAL) {
				setMessageId(child.getText());
			} else if (Comparator.compare(childName, Tag.ANSWER_MESSAGE_ID) == Comparator.RESULT_EQUAL) {
				setAnswerMessageId(child.getText());
			}
		}
		// The operation id is checked only after the loop, so input without a valid f element
		// returns false while fields read from other children stay set.
		if (!isOperationIdValid())
			return false;
		return true;
	}
	
	/**
	 * The modulo strips the answer offset: 1056 % 1000 = 56, and a plain request 56 stays 56.
	 */
	public static int getOperationId(final int operationId) {
		return operationId % OperationID.Answer;
	}
	
	public int getOperationId() {
		return getOperationId(this.operationId);
	}
	
	/**
	 * Strictly greater, so 1000 itself is not an answer; it reduces to Null, which
	 * isOperationIdValid rejects.
	 */
	public boolean isOperationIdAnswer() {
		return operationId > OperationID.Answer;
	}

	public void setOperationId(int operationId) {
		this.operationId = operationId;
	}
	
	public void setOperationId(String operationId) {
		// Text that does not convert becomes Null (0), so such a message fails validation.
		setOperationId(Utilities.stringToInteger(operationId, OperationID.Null));
	}
	
	public boolean isOperationIdValid() {
		return isOperationIdValid(this.operationId);
	}

	/**
	 * Works on the reduced id, so 117 and 1117 are both valid, while 0, 1000 and any unlisted code
	 * are not.
	 */
	public static boolean isOperationIdValid(int operationId) {
		switch (getOperationId(operationId)) {
			case OperationID.MS_Null:
			case OperationID.MS_AirNumber_Null:
			case OperationID.MS_AirNumber_Read:
			case OperationID.MS_AirNumber_Edit:
			case OperationID.MS_AirNumber_Exit:
			case OperationID.MS_Sector_Null:
			case OperationID.MS_Sector_List:
			case OperationID.MS_Sector_ListOpen:
			case OperationID.MS_Sector_StandIn:
			case OperationID.MS_Sector_TakeOff:
			case OperationID.MS_Sector_ListDrivers:
			case OperationID.MS_Sector_NearSectorList:
			case OperationID.MS_Sector_MoveDown:
			case OperationID.MS_Order_Null:
			case OperationID.MS_Order_Take:
			case OperationID.MS_Order_ListCurrent:
			case OperationID.MS_Order_ListCurrentPrelim:
			case OperationID.MS_Order_ListPrelim:
			case OperationID.MS_Order_ListOwn:
			case OperationID.MS_Order_Info:
			case OperationID.MS_Order_Mandatory:
			case OperationID.MS_Order_CarArrived:
			case OperationID.MS_Order_Accidently:
			case OperationID.MS_Order_StartTaximeter:
			case OperationID.MS_Order_CallClientTransfer:
			case OperationID.MS_Order_StopTaximeter:
			case OperationID.MS_Message_Null:
			case OperationID.MS_Message_CallDispatcher:
			case OperationID.MS_Message_Danger:
			case OperationID.MS_Order_TakeOutPassangers:
			case OperationID.MS_Order_WithPassangers:
			case OperationID.MS_Order_Close:
			case OperationID.MS_Order_RouteExtend:
			case OperationID.MS_Message_LastOrderInfo:
			case OperationID.MS_Order_Late:
			case OperationID.MS_Message_SectorListDrivers:
			case OperationID.MS_Message_OwnOrder:
			case OperationID.MS_Order_Map:
			case OperationID.MS_Message_ForDispatcher:
			case OperationID.MS_Message_ForDriver:
			case OperationID.MS_Message_Balance:
			case OperationID.MS_Order_Register:
			case OperationID.MS_Order_Idle:
			case OperationID.MS_Message_Transactions:
			case OperationID.MS_Order_AddPoint:
			case OperationID.MS_Order_CancelClient:
			case OperationID.MS_Message_Finances:
			case OperationID.MS_Location_Null:
			case OperationID.MS_Location_List:
			case OperationID.MS_System_Null:
			case OperationID.MS_System_Settings:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Restores the field initializer values; both parse methods call this before reading input.
	 */
	public void clear() {
		messageId = -1;
		answerMessageId = -1;
		operationId = OperationID.Null;
		result = -1;
		dateTime = 0;
		dateTimeString = null;
		text = null;
		id = null;
		dataNode = null;
		itemListNode = null;
	}

	public MessageNode getItemListNode() {
		return itemListNode;
	}
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
	
	public void setResult(String result) {
		setResult(Utilities.stringToInteger(result, -1));
	}

	public String getText() {
		// Never returns null: null or empty text comes back as "".
		if (Utilities.isStringEmpty(text, false))
			return "";
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public MessageNode getDataNode() {
		return dataNode;
	}
	
	public void setDataNode(MessageNode dataNode) {
		this.dataNode = dataNode;
	}

	public void setItemListNode(MessageNode itemListNode) {
		this.itemListNode = itemListNode;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
		// The string form is regenerated from the number so the two stay in step.
		this.dateTimeString = Utilities.dateTimeToString(dateTime);
	}
	
	public void setDateTime(String dateTime) {
		// Text that does not convert is stored as 0, together with its formatted string.
		setDateTime(Utilities.stringToLong(dateTime, 0L));
	}

	public String getDateTimeString() {
		if (Utilities.isStringEmpty(dateTimeString, false))
			return "";
		return dateTimeString;
	}

	public void setDateTimeString(String dateTimeString) {
		this.dateTimeString = dateTimeString;
		// Reverse of setDateTime(long): the number is derived from the string, with 0 when
		// conversion fails.
		this.dateTime = Utilities.stringToDateTime(dateTimeString, 0L);
	}

	public String serialize() {
		return serialize("UTF-8", "UTF-8");
	}

	/**
	 * Returns null when the operation id is invalid or any exception occurs, and "" when the
	 * serializer yields an empty string.
	 */
	public String serialize(String messageStringEncoding, String xmlEncoding) {
		if (!isOperationIdValid()) {
			return null;
		}

		try {
			// Creates and keeps an empty root when none exists, so serializing changes this
			// message's state.
			if (dataNode == null) {
				dataNode = new MessageNode();
			}
			// The envelope is written into a copy of the data node, so serializing again (or after
			// a parse) does not repeat it. The copy keeps the other children, such as the login.
			MessageNode dataNode = new MessageNode();
			// These are the elements this method writes from fields; existing children with these
			// names (trimmed, lowercased) are skipped so each appears once in the output.
			java.util.List<String> envelope = java.util.Arrays.asList(Tag.OPERATION_ID, Tag.DATETIME, Tag.RESULT,
					Tag.MESSAGE_ID, Tag.ANSWER_MESSAGE_ID, Tag.TEXT, Tag.ITEMS);
			for (int i = 0; i < this.dataNode.getChildCount(); i++) {
				MessageNode child = this.dataNode.getChild(i);
				if ((child != null) && !envelope.contains(child.getName().trim().toLowerCase()))
					dataNode.addChild(child);
			}
			// Written without the answer offset: a message holding 1056 is serialized with f = 56.
			dataNode.addChild(Tag.OPERATION_ID, Integer.toString(getOperationId()));
			// When no datetime has been set, the current time at serialization is sent.
			if (Utilities.isStringEmpty(getDateTimeString(), false)) {
				dataNode.addChild(Tag.DATETIME, Utilities.dateTimeToString(Utilities.getNowDateLong()));
			} else {
				dataNode.addChild(Tag.DATETIME, getDateTimeString());
			}
			// Only non-negative values are written, so the -1 defaults are omitted while the
			// result 0 set by createMessage is sent.
			if (getResult() >= 0) { 
				dataNode.addChild(Tag.RESULT, Integer.toString(getResult()));
			}
			if (getMessageId() >= 0) { 
				dataNode.addChild(Tag.MESSAGE_ID, Integer.toString(getMessageId()));
			}
			if (getAnswerMessageId() >= 0) { 
				dataNode.addChild(Tag.ANSWER_MESSAGE_ID, Integer.toString(getAnswerMessageId()));
			}
			if (!Utilities.isStringEmpty(getText(), false)) {
				dataNode.addChild(Tag.TEXT, getText());
			}
			// The root is named only after the children are added. A node supplied through
			// setDataNode under another name is written as "data" as well.
			dataNode.setName(Tag.DATA);
			
			// The items element is always present, even when empty, and always comes after the
			// envelope elements.
			if (itemListNode == null) {
				itemListNode = new MessageNode();
			}
			itemListNode.setName(Tag.ITEMS);
			dataNode.addChild(itemListNode);
			
			String messageString = PlatformUtilities.serializeXML(dataNode, messageStringEncoding, xmlEncoding);

			if (Utilities.isStringEmpty(messageString, false)) {
				messageString = "";
			}
			return messageString;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns null for an invalid operation id; otherwise the result is set to 0 so that it is
	 * included in the serialized form.
	 */
	public static Message createMessage(int operationId, String login, String password) {
		if (!Message.isOperationIdValid(operationId))
			return null;
		Message message = new Message();
		message.setOperationId(operationId);
		message.setResult(0);
		MessageNode dataNode = message.getDataNode();
		// A freshly constructed Message has no data node, so this branch always runs here.
		if (dataNode == null) {
			dataNode = new MessageNode();
			message.setDataNode(dataNode);
		}
		// Login and password are added only when non-empty, and they survive serialize because
		// they are not envelope names.
		if (!Utilities.isStringEmpty(login, false)) {
			dataNode.addChild(Tag.LOGIN, login);
		}
		if (!Utilities.isStringEmpty(password, false)) {
			dataNode.addChild(Tag.PASSWORD, password);
		}
		// Only the MS_Sector_ListOpen request (22) also carries status 1, the platform name and
		// the software version.
		if (operationId == OperationID.MS_Sector_ListOpen) {
			dataNode.addChild(Tag.STATUS, Integer.toString(1));
			dataNode.addChild(Tag.PHONE_MODEL, PlatformUtilities.getSystemPlatform());
	    	dataNode.addChild(Tag.SOFTWARE_VERSION, PlatformUtilities.getSoftwareVersion());
	    }
		return message;
	}
	
	public static Message createMessage(int operationId) {
		// Credentials are read from the Preferences singleton at call time, so later changes to
		// them affect only messages created afterwards.
		return Message.createMessage(operationId, Preferences.getInstance().getLogin(), Preferences.getInstance().getPassword());
	}

	public static Message createMessageOrder(int operationId, OrderData order) {
		Message message = Message.createMessage(operationId);
		if (message == null)
			return null;
		
		// A null order or a non-positive id is sent as 0.
		int orderId = (order == null ? 0 : order.getId());
		if (!Utilities.isIntegerPositive(orderId))
			orderId = 0;

		MessageNode itemListNode = message.getItemListNode();
		if (itemListNode == null) {
			itemListNode = new MessageNode();
			message.setItemListNode(itemListNode);
		}
		// The message carries exactly one item, holding the order id; the fields below are added
		// to that same item.
		MessageNode child = itemListNode.addChild(Tag.ITEM);
		child.addChild(Tag.ORDER_DATA_ID, Integer.toString(orderId));
		// Taximeter figures are considered only for stop taximeter (62), close (105) and register
		// (115), and only when the location ability is available.
		if ((operationId == OperationID.MS_Order_StopTaximeter)||
			(operationId == OperationID.MS_Order_Close)||
			(operationId == OperationID.MS_Order_Register)) {
			if (PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION)) {
				TaximeterForm taximeter = TaximeterForm.getInstance();
				// The taximeter matches when its order id equals this one, or when neither id is
				// positive (for example both 0).
				if ((taximeter != null)&&
					((orderId == taximeter.getOrderId())||
					 ((!Utilities.isIntegerPositive(orderId))&&(!Utilities.isIntegerPositive(taximeter.getOrderId()))))) {
					// stop() runs whenever the taximeter matches, even when the checks below then
					// leave out the figures.
					taximeter.stop();
					// Figures are added only when stopped, not for StopTaximeter while the order
					// still needs registration, and not for Close or StopTaximeter once
					// registered; e.g. Close after a register sends only the id.
					if ((taximeter.isStopped())&&
						(!((operationId == OperationID.MS_Order_StopTaximeter)&&(taximeter.doesOrderNeedsRegistration())))&&
						(!((operationId != OperationID.MS_Order_Register)&&(taximeter.isRegistered())))) {
						long tax_time = taximeter.getOrderStartDatetime();
						if (tax_time != 0L) {
							child.addChild("ocdt", Utilities.dateTimeToString(tax_time));
						}
						child.addChild(Tag.ORDER_DATA_COST, Double.toString(taximeter.getOrderCost()));
						child.addChild(Tag.ORDER_DATA_ROUTE_LENGTH, Double.toString(taximeter.getOrderDistance()));
						child.addChild("olc", Double.toString(taximeter.getOrderDistanceCountry()));
						child.addChild("ort", Long.toString(taximeter.getOrderTime()));
						child.addChild("oit", Long.toString(taximeter.getOrderWaitTime()));
						child.addChild("oic", Double.toString(taximeter.getOrderWaitCost()));
						child.addChild("oac", Double.toString(taximeter.getOrderAddCost()));
						child.addChild("oda", Double.toString(taximeter.getOrderDiscountAmount()));
						child.addChild("oddca", Double.toString(taximeter.getOrderDiscountDriverCompensationAmount()));
						child.addChild("dca", Double.toString(taximeter.getOrderDiscountAccumulativeAmount()));
						// The sent parameters always include PARAMETER_TAXIMETER on top of the
						// taximeter's own flags.
						int flag = taximeter.getOrderParameters();					
						flag = (flag | OrderData.PARAMETER_TAXIMETER);
						// orders without an id get the 256 flag
						if (!Utilities.isIntegerPositive(orderId))
							flag = (flag | OrderData.PARAMETER_ONSTREET);
						child.addChild(Tag.ORDER_DATA_PARAMETERS, Integer.toString(flag));
						child.addChild(Tag.ORDER_DATA_ADDITIONAL_PARAMETERS, Integer.toString(taximeter.getOrderAdditionalParameters()));
						Location point = taximeter.getOrderStartPoint(); 
						// Each point is added only when present and valid, and its dt only when
						// the matching datetime is non-zero.
						if ((point != null)&&(point.isValid())) {
							MessageNode point_node = child.addChild("ops");
							point_node.addChild("lng", Double.toString(point.getLongitude()));
							point_node.addChild("lat", Double.toString(point.getLatitude()));
							tax_time = taximeter.getOrderStartDatetime();
							if (tax_time != 0L) {
								point_node.addChild("dt", Utilities.dateTimeToString(tax_time));
							}
						}
						point = taximeter.getOrderFinishPoint();
						if ((point != null)&&(point.isValid())) {
							MessageNode point_node = child.addChild("opf");
							point_node.addChild("lng", Double.toString(point.getLongitude()));
							point_node.addChild("lat", Double.toString(point.getLatitude()));
							tax_time = taximeter.getOrderFinishDatetime();
							if (tax_time != 0L) {
								point_node.addChild("dt", Utilities.dateTimeToString(tax_time));
							}
						}
						// The car type is sent only when it is a positive id.
						if (Utilities.isIntegerPositive(taximeter.getOrderCarTypeId())) {
							child.addChild("oct", Integer.toString(taximeter.getOrderCarTypeId()));
						}
						MessageNode debug_node = taximeter.getOrderDebugNode();
						if (debug_node != null) {
							// The taximeter's debug node is renamed and attached as it is, so its
							// name is changed on that node as well.
							debug_node.setName("dbg");
							child.addChild(debug_node);
						}
						// After stopping or closing an order with no positive id, the taximeter is
						// marked closed; a register request leaves it open.
						if ((operationId != OperationID.MS_Order_Register)&&(!Utilities.isIntegerPositive(orderId)))
							taximeter.setClosed(true);
					}
				}
			}
		}
		return message;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	
	public void setMessageId(String messageId) {
		// Text that does not convert gives -1, which serialize then omits.
		setMessageId(Utilities.stringToInteger(messageId, -1));
	}

	public int getAnswerMessageId() {
		return answerMessageId;
	}

	public void setAnswerMessageId(int answerMessageId) {
		this.answerMessageId = answerMessageId;
	}
	
	public void setAnswerMessageId(String answerMessageId) {
		// Text that does not convert gives -1, which serialize then omits, as with the message id.
		setAnswerMessageId(Utilities.stringToInteger(answerMessageId, -1));
	}
	
	@Override
	public String toString() {
		return serialize();
	}
}
