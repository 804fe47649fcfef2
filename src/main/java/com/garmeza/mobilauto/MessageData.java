package com.garmeza.mobilauto;

public class MessageData implements IComparable
{
	public class Type
	{
		public static final int SIMPLE = 1;
		public static final int ORDER = 2;
		public static final int MAP = 3;
	}
	
	protected boolean isRead;
	protected int type;
	protected String text;
	protected long dateTime;
	protected String dateTimeString;
	protected String id;
	private long timeout;
	private long activeTimeoutTimeout;
	protected int orderId;
	
	public MessageData()
	{
		isRead = false;
		type = Type.SIMPLE;
		dateTime = 0;
		timeout = -1;
		activeTimeoutTimeout = -1;
		text = id = dateTimeString = null;
		orderId = -1;
	}
	
	/**
	 * Resets everything except dateTime, dateTimeString and orderId, so a reused instance keeps
	 * those three unless the parsed input supplies new ones.
	 */
	public void clear()
	{
		isRead = false;
		type = Type.SIMPLE;
		timeout = -1;
		activeTimeoutTimeout = -1;
		text = id = null;
	}
	
	public boolean isRead()
	{
		return isRead;
	}
	
	public void setRead(boolean read)
	{
		isRead = read;
	}
	
	public void setRead(String value)
	{
		setRead(Utilities.stringToBoolean(value, false));
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setType(String value)
	{
		setType(Utilities.stringToInteger(value, 0));
	}
	
	public long getTimeout()
	{
		return timeout;
	}
	
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}
	
	public void setTimeout(String value)
	{
		setTimeout(Utilities.stringToLong(value, 0));
	}
	
	public long getActiveTimeoutTimeout()
	{
		return activeTimeoutTimeout;
	}
	
	public void setActiveTimeoutTimeout(long timeout)
	{
		activeTimeoutTimeout = timeout;
	}
	
	public void setActiveTimeoutTimeout(String value)
	{
		setActiveTimeoutTimeout(Utilities.stringToLong(value, 0));
	}
	
	public String getText()
	{
		return (Utilities.isStringEmpty(text, false) ? "" : text);
	}

	public void setText(String text)
	{
		this.text = Utilities.stringClear(text);
	}
	
	public String getId()
	{
		return (Utilities.isStringEmpty(id, false) ? "" : id);
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public long getDateTime()
	{
		return dateTime;
	}
	
	/**
	 * Keeps dateTimeString in step with dateTime. setDateTimeString does the reverse, so whichever
	 * setter runs last decides both fields.
	 */
	public void setDateTime(long dateTime)
	{
		this.dateTime = dateTime;
		dateTimeString = Utilities.dateTimeToString(dateTime);
	}
	
	public void setDateTime(String value)
	{
		setDateTime(Utilities.stringToLong(value, 0));
	}
	
	public String getDateTimeString()
	{
		return (Utilities.isStringEmpty(dateTimeString, false) ? "" : dateTimeString);
	}

	public void setDateTimeString(String dateTimeString)
	{
		this.dateTimeString = dateTimeString;
		dateTime = Utilities.stringToDateTime(dateTimeString, 0);
	}

	/**
	 * Calls clear() first, so a false return still leaves the object reset. The operation id picks
	 * the type, and any id not listed rejects the message.
	 */
	public boolean parse(Message message)
	{
		clear();
		
		if (message == null)
			return false;
		
		int type = 0;
		
		switch (message.getOperationId())
		{
			case Message.OperationID.MS_Message_Null:
			case Message.OperationID.MS_Message_CallDispatcher:
			case Message.OperationID.MS_Message_Danger:
			case Message.OperationID.MS_Message_LastOrderInfo:
			case Message.OperationID.MS_Message_SectorListDrivers:
			case Message.OperationID.MS_Message_ForDispatcher:
			case Message.OperationID.MS_Message_ForDriver:
			{
				type = Type.SIMPLE;
				break;
			}
			case Message.OperationID.MS_Order_TakeOutPassangers:
			case Message.OperationID.MS_Order_WithPassangers:
			case Message.OperationID.MS_Order_Close:
			case Message.OperationID.MS_Order_RouteExtend:
			case Message.OperationID.MS_Order_Late:
			case Message.OperationID.MS_Message_OwnOrder:
			case Message.OperationID.MS_Order_Idle:
			case Message.OperationID.MS_Order_AddPoint:
			case Message.OperationID.MS_Order_CancelClient:
			case Message.OperationID.MS_Order_CarArrived:
			case Message.OperationID.MS_Order_Accidently:
			{
				type = Type.ORDER;
				break;
			}
			case Message.OperationID.MS_Order_Map:
			{
				type = Type.MAP;
				break;
			}
			default:
			{
				return false;
			}
		}
		
		MessageNode node = message.getDataNode();
		if (node == null)
			return false;
		
		int childCount = node.getChildCount();
		boolean timeoutFound = false;
		String timeout = null, activeTimeout = null;
		
		for (int i = 0; i < childCount; i++)
		{
			MessageNode child = node.getChild(i);
			if (child == null)
				continue;
			
			// Only "g", "to" and "atto" are read. If "g" repeats, the last one wins.
			String name = child.getName().trim();
			
			if (Comparator.compare(name, "g") == Comparator.RESULT_EQUAL)
			{
				setText(child.getText());
				continue;
			}
			
			if (Comparator.compare(name, "to") == Comparator.RESULT_EQUAL)
			{
				timeout = child.getText();
				timeoutFound = true;
			}
			else if (Comparator.compare(name, "atto") == Comparator.RESULT_EQUAL)
			{
				activeTimeout = child.getText();
				timeoutFound = true;
			}
		}
		
		// A message without text is rejected before any other field is set.
		if (Utilities.isStringEmpty(getText(), false))
			return false;
		
		setDateTimeString(message.getDateTimeString());
		setRead(false);
		setType(type);
		// If either timeout child was present, both are set from their strings, and the absent one
		// is passed as null.
		if (timeoutFound)
		{
			setTimeout(timeout);
			setActiveTimeoutTimeout(activeTimeout);
		}
		else
		{
			// Without timeout children, operations 112 and 113 get 0 and all others get -1.
			boolean warning = ((message.getOperationId() == Message.OperationID.MS_Message_ForDispatcher) || (message.getOperationId() == Message.OperationID.MS_Message_ForDriver));
			setTimeout((warning ? 0 : -1));
			setActiveTimeoutTimeout((warning ? 0 : -1));
		}
		
		return true;
	}
	
	public String toString()
	{
		String result = getDateTimeString() + "\r\n";
		// MAP messages show a localized label in place of their text.
		return ((getType() != Type.MAP) ? result + getText() : result + Application.getInstance().localization_getValue("MESSAGE_ORDER_MAP"));
	}
	
	public MessageNode serialize()
	{
		MessageNode node = new MessageNode();
		
		node.setName("i");
		
		node.addChild("mdr", Integer.toString(isRead() ? 1 : 0));
		node.addChild("mdt", Integer.toString(getType()));
		node.addChild("mddt", Long.toString(getDateTime()));
		node.addChild("mdid", getId());
		// Writes the stored field rather than getText(), so a null text is passed through as is.
		node.addChild("mdtxt", text);
		node.addChild("mddts", getDateTimeString());
		node.addChild("oe", Integer.toString(getOrderId()));
		return node;
	}
	
	public boolean parse(MessageNode node)
	{
		return parse(node, null);
	}
	
	/**
	 * The short names "read", "type", "text" and "date" are accepted only when fileVersion
	 * compares as "0.1.0". parse(node) passes null here.
	 */
	public boolean parse(MessageNode node, String fileVersion)
	{
		clear();
		
		if (node == null)
			return false;
		
		if (Comparator.compare(node.getName().trim(), "i") != Comparator.RESULT_EQUAL)
			return false;
		
		String childName;
		String nameLowerCase;
		MessageNode child;
		int childCount = node.getChildCount();
		
		for (int i = 0; i < childCount; i++)
		{
			child = node.getChild(i);
			if (child == null)
				continue;
			
			childName = child.getName().trim();
			// Child names are matched after trim and lower-casing, while the root name is only
			// trimmed.
			nameLowerCase = childName.toLowerCase();
			
			if (Comparator.compare(nameLowerCase, "mdid") == Comparator.RESULT_EQUAL)
			{
				setId(child.getText());
				continue;
			}
			else if (Comparator.compare(nameLowerCase, "mdr") == Comparator.RESULT_EQUAL || ((Comparator.compare(fileVersion, "0.1.0") == Comparator.RESULT_EQUAL) && Comparator.compare(nameLowerCase, "read") == Comparator.RESULT_EQUAL))
			{
				setRead(child.getText());
				continue;
			}
			else if (Comparator.compare(nameLowerCase, "mdt") == Comparator.RESULT_EQUAL || ((Comparator.compare(fileVersion, "0.1.0") == Comparator.RESULT_EQUAL) && Comparator.compare(nameLowerCase, "type") == Comparator.RESULT_EQUAL))
			{
				setType(child.getText());
				continue;
			}
			else if (Comparator.compare(nameLowerCase, "mddt") == Comparator.RESULT_EQUAL)
			{
				// mddt and mddts each recompute the other, so whichever child comes later in the
				// node wins.
				setDateTime(child.getText());
				continue;
			}
			else if (Comparator.compare(nameLowerCase, "mdtxt") == Comparator.RESULT_EQUAL || ((Comparator.compare(fileVersion, "0.1.0") == Comparator.RESULT_EQUAL) && Comparator.compare(nameLowerCase, "text") == Comparator.RESULT_EQUAL))
			{
				setText(child.getText());
				continue;
			}
			else if (Comparator.compare(nameLowerCase, "mddts") == Comparator.RESULT_EQUAL || ((Comparator.compare(fileVersion, "0.1.0") == Comparator.RESULT_EQUAL) && Comparator.compare(nameLowerCase, "date") == Comparator.RESULT_EQUAL))
			{
				setDateTimeString(child.getText());
				continue;
			}
			else if (Comparator.compare(nameLowerCase, "oe") == Comparator.RESULT_EQUAL)
			{
				setOrderId(child.getText());
				continue;
			}
		}
		
		// Returns true even when no child matched.
		return true;
	}
	
	/**
	 * Returns null for any other name, including "oe", which serialize() writes.
	 */
	public Object getField(String name)
	{
		if (Comparator.compare(name, "mdid") == Comparator.RESULT_EQUAL)
			return getId();
		if (Comparator.compare(name, "mdr") == Comparator.RESULT_EQUAL)
			return new Boolean(isRead());
		if (Comparator.compare(name, "mdt") == Comparator.RESULT_EQUAL)
			return new Integer(getType());
		if (Comparator.compare(name, "mddt") == Comparator.RESULT_EQUAL)
			return new Long(getDateTime());
		if (Comparator.compare(name, "mddts") == Comparator.RESULT_EQUAL)
			return getDateTimeString();
		if (Comparator.compare(name, "mdtxt") == Comparator.RESULT_EQUAL)
			return getText();
		
		return null;
	}

	public int getOrderId()
	{
		return orderId;
	}

	public void setOrderId(int orderId)
	{
		this.orderId = orderId;
	}
	
	public void setOrderId(String value)
	{
		// Falls back to 0, not the -1 set by the constructor.
		setOrderId(Utilities.stringToInteger(value, 0));
	}
}
