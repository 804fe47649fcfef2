/*
 * Keeps the app's orders in one shared, lazily created table keyed by order id, and merges order
 * lists from server messages into it. handleMessage passes the accepted order operations to parse,
 * which adds, updates or removes entries and drives the order, taximeter and status forms.
 * serialize writes the table back as an "e" node of order children. Single adds and removals
 * notify the four order list forms at once, while parse and removeOwnItems wrap their work in
 * updateBegin/updateEnd so the forms get one combined notice: bit 1 for updated, 2 for added and 4
 * for removed ids. close and take send order messages over the socket interface.
 */
package com.garmeza.mobilauto;

import com.codename1.notifications.LocalNotification;
import com.codename1.ui.Display;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderDataList {

    /**
     * Prefix of local notification ids; with the order id appended, show and cancel address the
     * same notification.
     */
    public static final String LOCAL_NOTIFICATION_PREFIX = "MANDATORY_ORDER/";
    
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	protected static OrderDataList instance = null;

    /**
     * Orders keyed by their id, or by the explicit key passed to addItem.
     */
    protected Hashtable<Integer, OrderData> hashtable = null;
    /**
     * True between updateBegin and updateEnd; while set, changed drops notices so that a batch
     * reports once at its end.
     */
    protected boolean updating = false;

    public OrderDataList() {
        hashtable = new Hashtable<Integer, OrderData>();
    }

    public OrderData getItem(int id) {
        OrderData item = null;
        Integer key = new Integer(id);
        // Returns null when no order is stored under the id.
        Object object = hashtable.get(key);

        item = object == null ? null : (OrderData) object;

        return item;
    }

    
    
    /**
     * Returns the running order (status run, running page) with the earliest positive serve time,
     * and prefers any order with a serve time over one without. The test below decides whether
     * currentItem may replace the candidate: candidate 0 and current 500 replaces; candidate 500
     * and current 300 replaces; candidate 300 and current 500 keeps; both 0 keeps the first found,
     * which depends on Hashtable enumeration order. Returns null when no stored order is running.
     */
    public OrderData getRunningItem()
    {
    	OrderData item = null;
    	if (hashtable == null) return item;
    	
    	Integer key; 
    	OrderData currentItem; 
    	for (Enumeration<Integer> keys = hashtable.keys(); keys.hasMoreElements();)
    	{
    		key = keys.nextElement();
    		currentItem = getItem(key.intValue());
    		if (currentItem == null) continue;
    		
    		if ( item == null ||
    		     ( 
    		      ( ( item.getServeDateTime() > 0L ) ||
    		        ( currentItem.getServeDateTime() > 0L )
    		      ) &&
    		      ( ( item.getServeDateTime() <= 0L ) ||
                    ( currentItem.getServeDateTime() > 0L && item.getServeDateTime() > currentItem.getServeDateTime() )
                  ) 
    		    )
    		   )
    		{
    			if (currentItem.getStatus() == OrderData.STATUS_RUN &&
    				currentItem.getPageIndex() == OrderData.PAGE_INDEX_RUNNING
    			   )
    			{
    				item = currentItem;
    			}
    		}    		
    	}

    	return item;
    }
    
    public OrderData addItem(OrderData item)
    {
    	// Key 0 is not positive, so the order is stored under its own id.
    	return addItem(0, item);
    }
    
    public OrderData addItem(int key, OrderData item) {
        if (item == null) return null;
        
        // Non-positive keys fall back to the order's id.
        if (!Utilities.isIntegerPositive(key)) key = item.getId();
            
        Integer hashKey = new Integer(key);
        try {
            // Replaces any order already stored under the key; the notice carries flag 2 and is
            // dropped while a batch is open.
            hashtable.put(hashKey, item);
            changed(2, key);
        } catch (Exception e) {
            // Any exception from storing or notifying makes the method return null.
            item = null;
        }

        return item;
    }

    public OrderData removeItem(int id) {
        OrderData item = null;

        Integer key = new Integer(id);
        Object object = hashtable.remove(key);
        // Nothing is notified when the id was not stored.
        if (object == null) return item;
        
        changed(4, id);
        item = (OrderData) object;
 
        return item;
    }

    public void clear() {
        // An already empty table causes no notification.
        if (hashtable == null || hashtable.isEmpty()) return;
        
    	hashtable.clear();
        // A null vector tells the list forms that no particular ids are meant.
        changed(4, (Vector<Object>)null);
    }
    
    public boolean isEmpty() {
        return hashtable.isEmpty();
    }
    
    public int getCount() {
        return hashtable.size();
    }
    
	public boolean handleMessage(Message message)
	{
    	Utilities.log("PTNPNH_HANG:OrderDataList.handleMessage(message="+message+"):BEGIN");
    	
        boolean result = false;
        
        // Messages with a positive result are ignored, and so is any operation other than the five
        // order operations below.
        if (message != null && message.getResult() <= 0) {
            int operationID = message.getOperationId();
            MessageNode node = null;
            
            switch (operationID) {
	        	case Message.OperationID.MS_Order_Info:
	        	case Message.OperationID.MS_Order_Mandatory:
	        	case Message.OperationID.MS_Order_StartTaximeter:
	        	case Message.OperationID.MS_Order_Close:
	        	case Message.OperationID.MS_Order_Register:
	        		node = message.getItemListNode();
	        		if (node != null) {
	                	result = parse(node, message);
	        		}
	        		break;
            }
	     }
        
    	Utilities.log("PTNPNH_HANG:OrderDataList.handleMessage():END:result="+result);
        return result;
	}
	
	public MessageNode serialize() {
		return serialize(true);
	}
	
    /**
     * With onlyOwn false every stored order is written; in both modes each order's serialize gets
     * the same flag.
     */
    public MessageNode serialize(boolean onlyOwn) {
        MessageNode node = new MessageNode();
        
        node.setName("e");
        
        if (hashtable != null) {
        	OrderData item;
        	int pageIndex;
            for (Enumeration<OrderData> items = hashtable.elements(); items.hasMoreElements();) {
                item = items.nextElement();
                if (item != null) {
                	if (!onlyOwn) node.addChild(item.serialize(onlyOwn));
                	else {
                		pageIndex = item.getPageIndex();
                		// Orders on pages 0 and 1 are stored only when they are own
                		if ((pageIndex != OrderData.PAGE_INDEX_HOT && pageIndex != OrderData.PAGE_INDEX_PRELIMINARY) || item.isOwn()) {
                			node.addChild(item.serialize(onlyOwn));
                		}
                	}
                }
            }
        }
        
        return node;
    }

    private static String getNotificationId(OrderData item)
    {
    	return LOCAL_NOTIFICATION_PREFIX + item.getId();
    }
    
    /**
     * Schedules a one-shot notification 250 ms ahead, with the order's data as body and the
     * localized mandatory title; it does nothing where the platform lacks notifications.
     */
    public void showNotification(OrderData item) {
        if (Display.getInstance().isNotificationSupported()) {
            LocalNotification note= new LocalNotification();
            note.setId(getNotificationId(item));
            note.setAlertBody(item.getData());
            note.setAlertTitle(Application.getInstance().localization_getValue("ORDER_FORM_MANDATORY"));
            Display.getInstance().scheduleLocalNotification(note, System.currentTimeMillis() + 250, LocalNotification.REPEAT_NONE);
        }
    }

    /**
     * Cancels the notification that showNotification scheduled for the same order id.
     */
    public void cancelNotification(OrderData item) {
        if (Display.getInstance().isNotificationSupported()) {
            Display.getInstance().cancelLocalNotification(getNotificationId(item));
        }
    }

    /**
     * Without a message the orders are treated as own ones: each parsed order is marked own and
     * its page index set to -1.
     */
    public boolean parse(MessageNode node) {
		return parse(node,null);
    }
    
    /**
     * Merges the "i" children of an "e" node into the table and returns true when any id was
     * collected. mandatory is set only when message is non-null, which the mandatory block relies
     * on when it reads the message's time.
     */
    public boolean parse(MessageNode node, Message message) {
        boolean result = false;
        
        // Other root names return false before the batch starts, so no updateEnd is needed here.
        if (node==null || Comparator.compare(node.getName().trim(), "e") != Comparator.RESULT_EQUAL) return result;
        
    	Utilities.log("PTNPNH_HANG:OrderDataList.parse(node="+node+"):BEGIN");
        
        updateBegin();
        
        Vector<Object> vector = new Vector<Object>();

        OrderData currentData = null, data;
        MessageNode subnode;
        // flags_update collects 1 for updated, 2 for added and 4 for removed orders; for example
        // one new order and one updated order give 3.
        int id, flags_update = 0;
        // full: the list is updated; otherwise (operation 60) only the taximeter form is shown
        // mandatory: operation 57 marks the received orders as mandatory
        boolean full = true, mandatory = false;
        
        if (message != null)
        {
        	int operationId = message.getOperationId();
        	if (operationId == Message.OperationID.MS_Order_Mandatory) mandatory = true;
        	else if (operationId == Message.OperationID.MS_Order_StartTaximeter)
        	{
        		// Replies to operation 60 are ignored; the batch started above ends with no change.
        		if (message.isOperationIdAnswer()) {
        			updateEnd(0, vector);
        			return result;
        		}
        		full = false;
        	}
        }
        
        int count = node.getChildCount();
        for (int i=0;i<count;i++)
        {
        	subnode = node.getChild(i);
        	// Children not named "i", and those OrderData cannot parse, are skipped.
        	if (subnode == null || Comparator.compare(subnode.getName().trim(), "i") != Comparator.RESULT_EQUAL) continue;
        	
        	data = new OrderData();
        	if (!data.parse(subnode)) continue;
        	
        	id = data.getId();
        	        
        	if (message == null)
        	{
        		if (!data.isOwn()) data.setOwn(true);
        		data.setPageIndex(-1);
        	}
        	
        	// Set for closed orders in full mode; further down it is reused to mean that the order
        	// leaves the mandatory state.
        	boolean removeClosedOrders = false;
        	if (full)
        	{
            	if (data.getStatus() == OrderData.STATUS_CLOSED)
            	{
            		removeClosedOrders = true;            		
               	}
            	// With location available, a closed order that the taximeter shows marks the
            	// taximeter closed.
            	if (PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION) && removeClosedOrders)
            	{
            		TaximeterForm taximeterForm = TaximeterForm.getInstance();
            		if (taximeterForm != null && 
            		    id == taximeterForm.getOrderId()
            		   )
            		{
            			taximeterForm.setClosed(true);
            		}
            	}
        	}
            
        	currentData = getItem(id);
        	
        	boolean primaryRun = false;
        	if (currentData == null) 
        	{
        		// A closed order that is not stored is neither added nor collected. In non-full
        		// mode an unknown order leaves currentData null, and both the run check and the
        		// full-mode block pass over it.
        		if (removeClosedOrders) continue;
        		else if (full)
        		{
        			currentData = addItem(id, data);
        			if (currentData == null) continue;
        			
                	flags_update |= 2;
        		}
        	}
        	else
        	{
        		// Records whether the stored order was running before the incoming data overwrites
        		// it.
        		primaryRun = currentData.isRun();
        		if (removeClosedOrders)
        		{
        			// A closed order is dropped only when it is neither own nor mandatory;
        			// otherwise it is kept as own, with the new close status, page -1 and its
        			// pressed buttons cleared.
        			if (!currentData.isOwn() && !mandatory)
        			{
        				if (removeItem(id) != null) 
        				{
        					flags_update |= 4;
        				}
        			}
        			else
        			{
	        			currentData.setOwn(true);
	        			currentData.setCloseStatus(data.getCloseStatus());
	        			currentData.setPageIndex(-1);
	        			currentData.clearButtonPressed();
	        			flags_update |= 1;
        			}
        		}
        		else if (!full)
        		{
        			if (PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION))
        			{
        				// Operation 60 shows the taximeter for the order when the taximeter is not
        				// started, is closed, or already belongs to this order.
        				TaximeterForm taximeterForm = TaximeterForm.insureInstance();
        				if (taximeterForm != null &&
        				    (!taximeterForm.isStarted() || taximeterForm.isClosed() || taximeterForm.getOrderId() == id)
        				   )
        				{
        					taximeterForm.show(currentData, true, null, true);
        				}
        			}
        		}
        		else
        		{
        			// Updates the stored object in place rather than replacing the table entry,
        			// then refreshes the order form if it shows this id.
        			currentData.set(data);
                	flags_update |= 1;
        			OrderForm orderForm = OrderForm.getInstance();
        		    if (orderForm.isShown() && 
        		    	orderForm.getId() == id
        		       )
        		    {
        		        orderForm.updateComponents();
        		    }
        		}
        	}
        	boolean secondaryRun = data.isRun();
        	// An order that stopped running loses its pressed-button marks.
        	if (primaryRun && !secondaryRun) currentData.clearButtonPressed();
        	if (full)
        	{
        		if (!removeClosedOrders && !mandatory)
        		{
        			// Ordinary update: a stored running order, or an incoming order on the running
        			// page that is not marked own, becomes own.
        			if (!currentData.isOwn() && currentData.getStatus()==OrderData.STATUS_RUN) {
        				currentData.setOwn(true);
                    	flags_update |= 1;
        			}
        			if (!data.isOwn() && (data.getPageIndex() == OrderData.PAGE_INDEX_RUNNING)) {
        				currentData.setOwn(true);
                    	flags_update |= 1;
        			}
        			if (PlatformUtilities.isAbilityAvailable(Application.ABILITY_LOCATION))
	       		    {
	        			TaximeterForm taximeterForm = TaximeterForm.getInstance();
	        			if (taximeterForm != null && 
	        		        id == taximeterForm.getOrderId()
	        		       )
	        			{
	                        taximeterForm.updateTaximeter(false, !taximeterForm.isClosed() && !taximeterForm.isStopped(), currentData);
	        			}
	       		    }
        		}
                if (!removeClosedOrders && mandatory)
                {
                	// Operation 57 makes the order own, moves it to page -1 and flags it
                	// mandatory, logs a read order message with the message's time, and opens the
                	// order form unless a modal form is up or a mandatory order form is already
                	// shown.
                	currentData.setPageIndex(-1);
                	currentData.setOwn(true);
                	currentData.isMandatory = true;
                	flags_update |= 1;
                	MessageData messageData = new MessageData();
                	messageData.setDateTimeString(message.getDateTimeString());
                	messageData.setRead(true);
                	messageData.setType(MessageData.Type.ORDER);
                	messageData.setText(Application.getInstance().localization_getValue("ORDER_FORM_MANDATORY"));
                	if (!FormImplementation.isModalFormShowing() && 
                	    (!OrderForm.getInstance().isShown() ||
                	     !OrderForm.getInstance().isMandatory()))
                	{
                		OrderForm.getInstance().show(id, true, StatusForm.getInstance(), true);
                	}
                	showNotification(currentData);
                	MessageDataList.getInstance().addItem(messageData);
                }
                if (currentData.isMandatory)
        		{
        			// A mandatory order stops being mandatory once it is running or closed
        			if (!removeClosedOrders && currentData.getPageIndex() == OrderData.PAGE_INDEX_RUNNING) removeClosedOrders = true;
        			// Example: a mandatory order now reported with status run leaves the mandatory
        			// state; its notification is cancelled, and if the mandatory order form shows
        			// it, the status form takes its place. Otherwise it is kept at page -1.
        			if (!removeClosedOrders) 
        			{
        				int status = currentData.getStatus();
        				if (status == OrderData.STATUS_RUN || 
        				    status == OrderData.STATUS_CLOSED) 
        					removeClosedOrders = true;
        			}
        			if (removeClosedOrders) 
        			{
                    	if (OrderForm.getInstance().isShown() && 
                            OrderForm.getInstance().isMandatory() &&
                    	    OrderForm.getInstance().getId() == id)
                    	{
                        	StatusForm.getInstance().show();
                    	}
        				currentData.isMandatory = false;
                    	cancelNotification(currentData);
                	}
        			else
        			{
        				currentData.setPageIndex(-1);
        				flags_update |= 1;
        			}
        		}
        		// Ids are collected only in full mode, so operation 60 always returns false.
        		vector.addElement(new Integer(id));
        	}
        }
        
        if (vector.size() > 0) 
        {
        	result = true;
        }
		// Resets updating before notifying, so changed passes the batched flags on. With no id
		// collected the flags are 0 and no one is notified.
		updateEnd(flags_update, vector);

    	Utilities.log("PTNPNH_HANG:OrderDataList.parse():END:vector="+vector+",result="+result);
        return result;
    }

	/**
	 * Lazily creates the shared list; repeated calls return the same object.
	 */
	public static OrderDataList getInstance()
	{
		if(instance == null) instance = new OrderDataList();
        return instance;
	}
	
	/**
	 * Live enumeration over the stored orders.
	 */
	public Enumeration<OrderData> elements()
	{
		if (hashtable == null) return null;
		return hashtable.elements();		
	}

	/**
	 * Not counted: in a nested begin/end pair the inner updateEnd already ends the batch.
	 */
	protected void updateBegin()
	{		
    	Utilities.log("PTNPNH_HANG:OrderDataList.updateBegin():BEGIN:updating=" + updating);
    	updating = true;
    	Utilities.log("PTNPNH_HANG:OrderDataList.updateBegin():END:updating=" + updating);
	}

	/**
	 * Must follow every updateBegin, early returns included, or updating stays true and later
	 * single changes are never reported.
	 */
	protected void updateEnd(int flags, Vector<Object> vector)
	{		
    	Utilities.log("PTNPNH_HANG:OrderDataList.updateEnd(mode="+flags+",vector="+vector+"):BEGIN:updating="+updating);
    	updating = false;
    	changed(flags, vector);
    	Utilities.log("PTNPNH_HANG:OrderDataList.updateEnd():END:updating="+updating);
	}
	
	protected void changed(int flags, int id)
	{
		// Ids that are not positive are never reported, so an order stored under key 0 or below
		// produces no single-change notice.
		if (updating || !Utilities.isIntegerPositive(id)) return;
		
		Vector<Object> vector = new Vector<Object>();
		vector.addElement(new Integer(id));		
    	changed(flags, vector);
	}
	
	protected void changed(int flags, Vector<Object> vector)
	{		
    	Utilities.log("PTNPNH_HANG:OrderDataList.changed(mode="+flags+",vector="+vector+"):BEGIN:updating="+updating+",LoginSuccess="+Preferences.getInstance().getLoginSuccess());
		// Only bits 1, 2 and 4 count: flags 8 alone is dropped, as is any notice before login
		// succeeds. The same vector goes to the hot, preliminary, running and own list forms in
		// that order.
		if (!updating && flags > 0 && ((flags & 7) > 0) && Preferences.getInstance().getLoginSuccess())
		{
			OrderListForm.getInstanceHot().processChanges(vector);
			OrderListForm.getInstancePreliminary().processChanges(vector);
			OrderListForm.getInstanceRunning().processChanges(vector);
			OrderListForm.getInstanceOwn().processChanges(vector);
		}
    	
    	Utilities.log("PTNPNH_HANG:OrderDataList.changed():END");
	}
	
	/**
	 * Removes own orders that sit on none of the hot, preliminary or running pages, such as those
	 * at page -1, and reports them all in one notice with flag 4; when none are removed the flags
	 * stay 0 and nothing is reported.
	 */
	public void removeOwnItems()
	{
		if (hashtable == null) return;
		
    	updateBegin();
    	
    	Integer key; 
    	OrderData item; 
    	int flags = 0, pageIndex;
    	Vector<Object> vector = new Vector<Object>();
    	for (Enumeration<Integer> keys = hashtable.keys(); keys.hasMoreElements();)
    	{
    		key = keys.nextElement();
    		if (key == null) continue;
    		
    		item = getItem(key.intValue());
    		if (item == null || !item.isOwn()) continue;
    		
    		pageIndex = item.getPageIndex();
    		if (pageIndex == OrderData.PAGE_INDEX_HOT ||
    		    pageIndex == OrderData.PAGE_INDEX_PRELIMINARY ||
    		    pageIndex == OrderData.PAGE_INDEX_RUNNING
    		   ) continue;
    		
    		if (removeItem(key.intValue()) != null) 
    		{
    			flags |= 4;
    			vector.addElement(key);
    		}
    	}
    	
		updateEnd(flags, vector);
	}
	
	public boolean close(int id) {
        // With a non-positive id and the register bit off in the on-street order parameters, it
        // returns true without sending; otherwise it returns the result of writing a close message
        // for the stored order.
        if (!Utilities.isIntegerPositive(id) && 
           (Preferences.getInstance().getTaximeter().getOnStreetOrderParameters() & Preferences.Taximeter.ON_STREET_ORDER_PARAMETER_REGISTER) <= 0) 
        		return true;
        return Application.getSocketInterface().write(Message.createMessageOrder(Message.OperationID.MS_Order_Close, getItem(id)));
	}

	public boolean close(OrderData orderData) {
        // A null order becomes id 0, so a message is sent only when the register bit is set.
        return close(orderData == null ? 0 : orderData.getId());
	}
	
	protected boolean take(int id, int duration) {
	    return take(getItem(id), duration);
	}
	
	protected boolean take(OrderData orderData, int duration) {
        Message message = Message.createMessageOrder(Message.OperationID.MS_Order_Take, orderData);
        // The duration travels as decimal text in the message.
        message.setText(Integer.toString(duration));
        return Application.getSocketInterface().write(message);
	}
}
