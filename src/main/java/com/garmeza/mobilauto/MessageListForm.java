package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * The messages, newest first, of all orders or of one order.
 */
public class MessageListForm extends FormImplementation {
    public static final int COLOR_UNREAD = 0xff0000;

    protected static MessageListForm instance = null;
    protected static MessageListForm instanceOrder = null;

    protected OrderData orderData = null;

    protected int rowCount = 0;

    public MessageListForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("MESSAGE_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static MessageListForm getInstance() {
        if (instance == null) {
            instance = new MessageListForm();
        }
        return instance;
    }

    public static MessageListForm getInstanceOrder() {
        if (instanceOrder == null) {
            instanceOrder = new MessageListForm();
        }
        return instanceOrder;
    }

    public OrderData getOrderData() {
        return orderData;
    }

    public void processChanges(Vector<Object> objects) {
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
