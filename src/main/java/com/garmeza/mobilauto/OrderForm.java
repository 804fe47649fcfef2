package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * One order with a button per action that the server's settings list.
 */
public class OrderForm extends FormImplementation {
    public static final String CLOSE = "CLOSE";
    public static final String LATE = "LATE";
    public static final String MAP = "MAP";
    public static final String TAKE_OUT_PASSANGERS = "TAKE_OUT_PASSANGERS";
    public static final String WITH_PASSANGERS = "WITH_PASSANGERS";
    public static final String ARRIVED = "ARRIVED";
    public static final String ACCIDENTLY = "ACCIDENTLY";
    public static final String ROUTE_EXTEND = "ROUTE_EXTEND";
    public static final String PHONE_NUMBERS = "PHONE_NUMBERS";
    public static final String MESSAGES = "MESSAGES";
    public static final String TAXIMETER = "TAXIMETER";
    public static final String NAVIGATOR = "NAVIGATOR";
    public static final String CALL_CLIENT_TRANSFER = "CALL_CLIENT_TRANSFER";
    public static final String IDLE = "IDLE";
    public static final String AUTOMATIC_IDLE = "AUTOMATIC_IDLE";
    public static final String ADD_POINT = "ADD_POINT";
    public static final String CANCEL_CLIENT = "CANCEL_CLIENT";

    protected static OrderForm instance = null;

    protected Vector<String> vectorPositions = null;

    protected OrderData orderData = null;

    protected boolean mandatory = false;

    public OrderForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("ORDER_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static OrderForm getInstance() {
        if (instance == null) {
            instance = new OrderForm();
        }
        return instance;
    }

    public Vector<String> insureVectorPositions() {
        if (vectorPositions == null) {
            vectorPositions = new Vector<String>();
        }
        return vectorPositions;
    }

    /**
     * The id of the order shown, or 0.
     */
    public int getId() {
        return orderData == null ? 0 : orderData.getId();
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void updateComponents() {
    }

    public void messagesValueChanged(Object source, MessageDataList list) {
    }

    public void show(int orderId, boolean doRead, FormImplementation back, boolean isMandatory) {
        show(OrderDataList.getInstance().getItem(orderId), doRead, back, isMandatory);
    }

    public void show(OrderData orderData, boolean doRead, FormImplementation back) {
        show(orderData, doRead, back, false);
    }

    public void show(OrderData orderData, boolean doRead, FormImplementation back, boolean isMandatory) {
        if (orderData == null)
            return;
        this.orderData = orderData;
        this.mandatory = isMandatory;
        if (back != null) {
            formBack = back;
        }
        show();
    }
}
