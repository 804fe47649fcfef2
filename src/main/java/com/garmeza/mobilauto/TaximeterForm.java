package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

/**
 * The taximeter of one order: it runs over the location fixes and keeps the totals sent with
 * the order's stop and close messages.
 */
public class TaximeterForm extends FormImplementation {
    protected static TaximeterForm instance = null;

    protected OrderData orderData = null;

    protected boolean started = false;
    protected boolean stopped = false;
    protected boolean closed = false;
    protected boolean registered = false;

    protected long orderStartDatetime = 0L;
    protected long orderFinishDatetime = 0L;
    protected double orderCost = 0;
    protected double orderDistance = 0;
    protected double orderDistanceCountry = 0;
    protected long orderTime = 0L;
    protected long orderWaitTime = 0L;
    protected double orderWaitCost = 0;
    protected double orderAddCost = 0;
    protected double orderDiscountAmount = 0;
    protected double orderDiscountDriverCompensationAmount = 0;
    protected double orderDiscountAccumulativeAmount = 0;
    protected int orderParameters = 0;
    protected int orderAdditionalParameters = 0;
    protected Location orderStartPoint = null;
    protected Location orderFinishPoint = null;
    protected int orderCarTypeId = 0;

    public TaximeterForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("TAXIMETER_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static TaximeterForm getInstance() {
        return instance;
    }

    public static TaximeterForm insureInstance() {
        if (instance == null) {
            instance = new TaximeterForm();
        }
        return instance;
    }

    public void show(OrderData orderData, boolean doStart, FormImplementation back, boolean isMandatory) {
        this.orderData = orderData;
        if (back != null) {
            formBack = back;
        }
        show();
    }

    @Override
    public boolean isTaximeterForm() {
        return true;
    }

    public void updateTaximeter(boolean doRefresh, boolean isRunning) {
    }

    public void updateTaximeter(boolean doRefresh, boolean isRunning, OrderData orderData) {
    }

    public int getOrderId() {
        return orderData == null ? 0 : orderData.getId();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void stop() {
        if (started && !stopped) {
            stopped = true;
            orderFinishDatetime = Utilities.getNowDateLong();
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean doesOrderNeedsRegistration() {
        return false;
    }

    public long getOrderStartDatetime() { return orderStartDatetime; }
    public long getOrderFinishDatetime() { return orderFinishDatetime; }
    public double getOrderCost() { return orderCost; }
    public double getOrderDistance() { return orderDistance; }
    public double getOrderDistanceCountry() { return orderDistanceCountry; }
    public long getOrderTime() { return orderTime; }
    public long getOrderWaitTime() { return orderWaitTime; }
    public double getOrderWaitCost() { return orderWaitCost; }
    public double getOrderAddCost() { return orderAddCost; }
    public double getOrderDiscountAmount() { return orderDiscountAmount; }
    public double getOrderDiscountDriverCompensationAmount() { return orderDiscountDriverCompensationAmount; }
    public double getOrderDiscountAccumulativeAmount() { return orderDiscountAccumulativeAmount; }
    public int getOrderParmeters() { return orderParameters; }
    public int getOrderAdditionalParmeters() { return orderAdditionalParameters; }
    public Location getOrderStartPoint() { return orderStartPoint; }
    public Location getOrderFinishPoint() { return orderFinishPoint; }
    public int getOrderCarTypeId() { return orderCarTypeId; }
    public MessageNode getOrderDebugNode() { return null; }
}
