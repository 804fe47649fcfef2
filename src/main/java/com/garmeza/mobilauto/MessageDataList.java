package com.garmeza.mobilauto;

import com.codename1.notifications.LocalNotification;
import com.codename1.ui.Display;
import com.codename1.ui.plaf.Style;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MessageDataList
{
	public static final String LOCAL_NOTIFICATION_PREFIX = "MESSAGE/";

	protected static MessageDataList instance;
	
	protected Hashtable<String, MessageData> hashtable;
	/**
	 * Kept in step with the table by addItem, removeItem and clear. getNotReadItemCount reports -1
	 * when this is zero or below.
	 */
	protected int notReadItemCount;
	/**
	 * While true, every changed() call is dropped. updateEnd then sends one combined change.
	 */
	protected boolean updating;
	
	public MessageDataList()
	{
		hashtable = null;
		notReadItemCount = 0;
		hashtable = new Hashtable<String, MessageData>();
		updating = false;
	}
	
	/**
	 * Slot 1 is null when nothing is unread. The colour is the unread colour, or else the UIID
	 * style's colour when one is found.
	 */
	public static void fillLabelValue(LabelValue labelValue, int count, int messageNotReadCount)
	{
		if (labelValue == null)
			return;

		labelValue.valueListBeginUpdate();
		
		labelValue.setValue(0, count);
		labelValue.setValue(1, (messageNotReadCount > 0 ? new Integer(messageNotReadCount) : null));
		
		Style style = ((messageNotReadCount > 0) ? null : InterfaceUtilities.getComponentStyle(labelValue.getUIID(), false, null));
		
		if ((messageNotReadCount > 0) || (style != null))
			InterfaceUtilities.componentSetStyle(labelValue, "fgColor", new Integer((messageNotReadCount > 0) ? MessageListForm.COLOR_UNREAD : style.getFgColor()));
		
		labelValue.valueListEndUpdate();
	}
	
	public void fillLabelValue(LabelValue labelValue)
	{
		fillLabelValue(labelValue, getCount(), getNotReadItemCount());
	}
	
	public MessageData getItem(String id)
	{
		Object obj = hashtable.get(id);
		if (obj == null)
			return null;

		return (MessageData)obj;
	}
	
	/**
	 * Reverses addItem: it lowers the unread count and cancels the notification only for unread
	 * items, then lowers the order's totals.
	 */
	public MessageData removeItem(String id)
	{
		Object obj = hashtable.remove(id);
		if (obj == null)
			return null;

		MessageData item = (MessageData)obj;
		if (!item.isRead())
		{
			notReadItemCount--;
			cancelNotification(item);
		}
		
		OrderData orderData = OrderDataList.getInstance().getItem(item.getOrderId());
		if (orderData != null)
		{
			orderData.setMessageCount(orderData.getMessageCount() - 1);
			if (!item.isRead())
				orderData.setMessageNotReadCount(orderData.getMessageNotReadCount() - 1);
		}
		
		changed(4, item);
		
		return item;
	}
	
	public MessageData addItem(MessageData item)
	{
		return addItem(null, item);
	}
	
	public MessageData addItem(String id, MessageData item)
	{
		if (item == null)
			return null;
		
		int suffix;
		String prefix;
		// A new id is built when none is given or the given one is taken, e.g. dateTime 5000 tries
		// "5000", then "5000.1", "5000.2".
		if (Utilities.isStringEmpty(id, false) || (getItem(id) != null))
		{
			// build a unique id from the date/time with an optional numeric suffix
			prefix = Long.toString(item.getDateTime());
			suffix = 0;
			do
			{
				id = prefix + (suffix == 0 ? "" : "." + Integer.toString(suffix));
				suffix++;
			}
			while (Utilities.isStringEmpty(id, false) || (getItem(id) != null));
		}
		
		// Additions pass 2 and removals pass 4. Bit 1 is added when the message form was shown for
		// this item.
		int flags = 2;
		
		try
		{
			// The id is set before put so the stored item carries its own key.
			item.setId(id);
			hashtable.put(id, item);
		
			if (!item.isRead())
				notReadItemCount++;
			
			OrderData orderData = OrderDataList.getInstance().getItem(item.getOrderId());
			if (orderData != null)
			{
				orderData.setMessageCount(orderData.getMessageCount() + 1);
				if (!item.isRead())
					orderData.setMessageNotReadCount(orderData.getMessageNotReadCount() + 1);
			}
			
			// Sound, message form and notification happen only after login, but the item is stored
			// either way.
			if (Preferences.getInstance().getLoginSuccess())
			{
				NotificationPlayer.getInstance().play(NotificationData.Id.MESSAGE);
				
				if (!FormImplementation.isModalFormShowing())
				{
					TaximeterForm form = TaximeterForm.getInstance();
					FormImplementation current = FormImplementation.getCurrent();
					// The active timeout applies only while the taximeter is started, not closed,
					// and either shown or the current form is a taximeter form.
					boolean taximeterStarted = (form != null) && form.isStarted() && !form.isClosed() ? (form.isShown() || ((current != null) && current.isTaximeterForm())) : false;
					
					if (show(item, null, null, true, taximeterStarted ? item.getActiveTimeoutTimeout() : item.getTimeout()))
						flags = 3;
				}
				
				if (!item.isRead())
					showNotification(item);
			}
			
			changed(flags, id);
		}
		catch (Exception e)
		{
			Utilities.log("MessageDataList.addItem:" + e.toString() + "|" + e.getMessage());
			item = null;
		}
		
		return item;
	}
	
	public void clear()
	{
		clear(null);
	}

	private static String getNotificationId(String messageId)
	{
		return LOCAL_NOTIFICATION_PREFIX + messageId;
	}
	
	public void showNotification(MessageData item)
	{
		if (!Display.getInstance().isNotificationSupported())
			return;
		
		LocalNotification n = new LocalNotification();
		n.setId(getNotificationId(item.getId()));
		n.setAlertBody(item.getType() != MessageData.Type.MAP ? item.getText() : Application.getInstance().localization_getValue("MESSAGE_ORDER_MAP"));
		n.setAlertTitle(Application.getInstance().localization_getValue("MESSAGE_FORM_TITLE"));

		// Fires once, 250 ms after scheduling.
		Display.getInstance().scheduleLocalNotification(
				n,
				System.currentTimeMillis() + 250,					// fire date/time
				LocalNotification.REPEAT_NONE	// whether to repeat and what frequency
		);
	}
	
	public void cancelNotification(MessageData item)
	{
		if (item != null)
			cancelNotification(item.getId());
	}
	
	public void cancelNotification(String messageId)
	{
		if (Display.getInstance().isNotificationSupported())
			Display.getInstance().cancelLocalNotification(getNotificationId(messageId));
	}
	
	public void clear(OrderData orderData)
	{
		if ((hashtable == null) || hashtable.isEmpty())
			return;
		
		if (orderData == null)
		{
			// Notifications are cancelled before hashtable.clear(), since their ids come from the
			// keys.
			if (Display.getInstance().isNotificationSupported())
			{
	            Enumeration<String> elements = hashtable.keys();
	            while (elements.hasMoreElements())
	            {
	            	String key = elements.nextElement();
	            	if (key == null)
	            		continue;
	            	
	            	MessageData item = getItem(key);
	            	if ((item != null) && !item.isRead())
	            		cancelNotification(item);
	            }
			}
			
			notReadItemCount = 0;
			hashtable.clear();
			
			// Null objects makes changed() recount every order's totals and refresh the order
			// views.
			changed(4, (Vector<Object>)null);
		}
		else
		{
			// Batching keeps removeItem from sending one change per message. updateEnd sends them
			// all together.
			updateBegin();

			int flags = 0;
			Vector<Object> objects = new Vector<Object>();

            Enumeration<String> elements = hashtable.keys();
            while (elements.hasMoreElements())
            {
            	String key = elements.nextElement();
            	if (key == null)
            		continue;
            	
            	String id = key;
				MessageData item = getItem(id);
				if (item == null)
					continue;
				
				if (Comparator.compare(item.getOrderId(), orderData.getId()) == Comparator.RESULT_EQUAL)
				{
					item = removeItem(id);
					if (item != null)
					{
						flags |= 4;
						objects.addElement(item);
					}
				}
            }
			
			updateEnd(flags, objects);
		}
	}
	
	public boolean isEmpty()
	{
		return hashtable.isEmpty();
	}
	
	public int getCount()
	{
		return hashtable.size();
	}
	
	public boolean handleMessage(Message message)
	{
		if (message == null)
			return false;
		
		// For operation 100 with a nonzero result, a reply with exactly this text is not stored.
		if (message.getOperationId() == Message.OperationID.MS_Message_Null)
		{
			String text = message.getText();
			
			if (message.getResult() != 0)
			{
				if (Comparator.compare(text, "Некорректный тип операции!") == Comparator.RESULT_EQUAL)
					return false;
			}
		}
		
		MessageData messageData = new MessageData();
		if (!messageData.parse(message))
			return false;
		
		boolean timeoutFound = false;
		String timeout = null, activeTimeout = null;
		int orderId = -1;
		
		// Order id and timeouts from the item list replace any timeouts parse(Message) set.
		// Without "msgto"/"msgatto", both become 0.
		MessageNode node = message.getItemListNode();
		if (node != null)
		{
			MessageNode dataNode;
			int dataItemCount, dataItemIndex;
			MessageNode dataItemNode;
			int dataNodeCount, dataNodeIndex;
			
			dataItemCount = node.getChildCount();
			for (dataItemIndex = 0; dataItemIndex < dataItemCount; dataItemIndex++)
			{
				dataItemNode = node.getChild(dataItemIndex);
				if ((dataItemNode == null) || (Comparator.compare(dataItemNode.getName(), "i") != Comparator.RESULT_EQUAL))
					continue;
				
				dataNodeCount = dataItemNode.getChildCount();
				for (dataNodeIndex = 0; dataNodeIndex < dataNodeCount; dataNodeIndex++)
				{
					dataNode = dataItemNode.getChild(dataNodeIndex);
					if (dataNode == null)
						continue;
						
					String name = dataNode.getName();
					
					if (Comparator.compare(name, "oe") == Comparator.RESULT_EQUAL)
					{
						orderId = Utilities.stringToInteger(dataNode.getText(), 0);
						continue;
					}
					
					if (Comparator.compare(name, "msgto") == Comparator.RESULT_EQUAL)
					{
						timeout = dataNode.getText();
						timeoutFound = true;
					}
					else if (Comparator.compare(name, "msgatto") == Comparator.RESULT_EQUAL)
					{
						activeTimeout = dataNode.getText();
						timeoutFound = true;
					}
				}
			}
		}
		
		messageData.setOrderId(orderId);
		if (timeoutFound)
		{
			messageData.setTimeout(timeout);
			messageData.setActiveTimeoutTimeout(activeTimeout);
		}
		else
		{
			messageData.setTimeout(0);
			messageData.setActiveTimeoutTimeout(0);
		}
		
		// The result of addItem is ignored. Once parsed, the message counts as handled.
		addItem(messageData);
		return true;
	}
    
    public static MessageDataList getInstance()
    {
        if (instance == null)
            instance = new MessageDataList();

        return instance;
    }
    
    public Enumeration<MessageData> elements()
	{
    	if (hashtable == null)
    		return null;
    	
		return hashtable.elements();
	}
    
	public MessageNode serialize()
	{
		MessageNode node = new MessageNode(), child;

		node.setName("e");
		
		Enumeration<MessageData> elements = elements();
		
		while (elements.hasMoreElements())
		{
			MessageData item = elements.nextElement();
			if (item == null)
				continue;
			
			child = item.serialize();
			node.addChild(child);
		}
		
		return node;
	}

	public boolean parse(MessageNode node)
	{
		if (node == null)
			return false;
		
		if (Comparator.compare(node.getName().trim(), "e") != Comparator.RESULT_EQUAL)
			return false;
		
		// updateBegin comes before clear() so clear's own change notice is dropped. flags starts
		// at 4 for the removed content.
		updateBegin();
		
		clear();

		int flags = 4;

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			MessageData item = new MessageData();
			if (item.parse(node.getChild(i)) && (addItem(item) != null))
				flags |= 2;
		}

		updateEnd(flags, (Vector<Object>)null);
		
		return true;
	}

	public int getNotReadItemCount()
	{
		return (notReadItemCount <= 0 ? -1 : notReadItemCount);
	}

	public void setNotReadItemCount(int notReadItemCount)
	{
		this.notReadItemCount = notReadItemCount;
	}

	public boolean show(MessageData item, FormImplementation backForm)
	{
		return show(item, backForm, null);
	}
	
	public boolean show(String id, FormImplementation backForm)
	{
		return show(getItem(id), backForm);
	}
	
	public boolean show(MessageData item, FormImplementation backForm, OrderData orderData)
	{
		return show(item, backForm, orderData, false);
	}
	
	public boolean show(String id, FormImplementation backForm, OrderData orderData)
	{
		return show(getItem(id), backForm, orderData);
	}

	protected boolean show(String id, FormImplementation backForm, OrderData orderData, boolean afterTimeout)
	{
		return show(getItem(id), backForm, orderData, afterTimeout);
	}

	protected boolean show(MessageData item, FormImplementation backForm, OrderData orderData, boolean afterTimeout)
	{
		return show(item, backForm, orderData, afterTimeout, 0);
	}

	/**
	 * A negative timeout shows nothing but still returns true. Nothing is shown before login or
	 * over a mandatory order form.
	 */
	protected boolean show(MessageData item, FormImplementation backForm, OrderData orderData, boolean afterTimeout, long timeout)
	{
		if (item == null)
			return false;
		
		if (!Preferences.getInstance().getLoginSuccess())
			return false;
		
		if (OrderForm.getInstance().isShown() && OrderForm.getInstance().isMandatory())
			return false;
		
		if (timeout >= 0)
		{
			MessageForm form = MessageForm.getInstance();
			form.setTimeOut(timeout);
			form.show(item, this, orderData, !afterTimeout, backForm);
		}
		
		return true;
	}
	
	protected void updateBegin()
	{
		updating = true;
	}
	
	protected void updateEnd(int flags, Vector<Object> objects)
	{
		updating = false;
		changed(flags, objects);
	}
	
	protected void changed(int flags, MessageData item)
	{
		if (updating)
			return;
		
		if (item != null)
		{
			Vector<Object> objects = new Vector<Object>();
			objects.addElement(item);
			
			changed(flags, objects);
		}
	}
	
	protected void changed(int flags, String id)
	{
		if (updating)
			return;
		
		if (!Utilities.isStringEmpty(id, false))
		{
			Vector<Object> objects = new Vector<Object>();
			objects.addElement(id);
			
			changed(flags, objects);
		}
	}
	
	protected void changed(int flags, Vector<Object> objects)
	{
		if (updating)
			return;
		
		// At least one of the low three bits must be set.
		if ((flags <= 0) || ((flags & 7) <= 0))
			return;
		
		// No view is touched before login.
		if (!Preferences.getInstance().getLoginSuccess())
			return;
		
		MessageListForm.getInstance().processChanges(objects);
		StatusForm.getInstance().valueChanged(this);
		
		if (objects == null)
		{
			refreshOrderMessageCount();
			
			MessageListForm.getInstanceOrder().processChanges(null);
			OrderForm.getInstance().messagesValueChanged(null, this);
		}
		else
		{
			if (objects.isEmpty())
				return;
			
			boolean orderListChangesProcessed = false, orderFormChangesProcessed = false;

			MessageData item;
			MessageListForm form;
			
			int orderId;
			
			Enumeration<Object> enumeration = objects.elements();
			while (enumeration.hasMoreElements())
			{
				Object object = enumeration.nextElement();
				if (object == null)
					continue;
				
				if (object instanceof MessageData)
					item = (MessageData)object;
				else if (object instanceof String)
					item = getItem((String)object);
				else
					item = null;
				
				if (item == null)
					continue;
				
				orderId = item.getOrderId();
				
				// Each order-bound view gets the whole objects list once. The loop stops when both
				// have been handled.
				if (!orderListChangesProcessed)
				{
					form = MessageListForm.getInstanceOrder();
					if (form != null)
					{
						OrderData orderData = form.getOrderData();
						if ((orderData != null) && (Comparator.compare(orderData.getId(), orderId) == Comparator.RESULT_EQUAL))
						{
							form.processChanges(objects);
							orderListChangesProcessed = true;
							if (orderFormChangesProcessed)
								break;
						}
					}
				}
				
				if (!orderFormChangesProcessed && (Comparator.compare(OrderForm.getInstance().getId(), orderId) == Comparator.RESULT_EQUAL))
				{
					OrderForm.getInstance().messagesValueChanged(null, this);
					orderFormChangesProcessed = true;
					if (orderListChangesProcessed)
						break;
				}
			}
		}
	}
	
	/**
	 * Recounts from scratch. Every order is zeroed first, then totals are rebuilt from the stored
	 * messages.
	 */
	public void refreshOrderMessageCount()
	{
		if (hashtable == null)
			return;
		
		OrderData orderData;
		Enumeration<OrderData> orderEnum = OrderDataList.getInstance().elements();
		while (orderEnum.hasMoreElements())
		{
			orderData = orderEnum.nextElement();
			if (orderData == null)
				continue;
			
			orderData.setMessageCount(0);
			orderData.setMessageNotReadCount(0);
		}
		
		Enumeration<MessageData> enumeration = hashtable.elements();
		
		while (enumeration.hasMoreElements())
		{
			MessageData item = enumeration.nextElement();
			if (item == null)
				continue;
			
			orderData = OrderDataList.getInstance().getItem(item.getOrderId());
			if (orderData == null)
				continue;
			
			orderData.setMessageCount(orderData.getMessageCount() + 1);
			if (!item.isRead())
				orderData.setMessageNotReadCount(orderData.getMessageNotReadCount() + 1);
		}
	}
}
