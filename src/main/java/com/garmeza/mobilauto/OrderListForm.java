package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * One page of orders: hot, preliminary, running or own.
 */
public class OrderListForm extends FormImplementation {
    protected static OrderListForm instanceHot = null;
    protected static OrderListForm instancePreliminary = null;
    protected static OrderListForm instanceRunning = null;
    protected static OrderListForm instanceOwn = null;

    protected Location filterRadiusLocation = new Location();

    protected int rowCount = 0;

    public OrderListForm(String title) {
        super();
        setTitle(title);
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static OrderListForm getInstanceHot() {
        return instanceHot;
    }

    public static OrderListForm getInstancePreliminary() {
        return instancePreliminary;
    }

    public static OrderListForm getInstanceRunning() {
        return instanceRunning;
    }

    public static OrderListForm getInstanceOwn() {
        return instanceOwn;
    }

    /**
     * A fresh default sort list.
     */
    public static SortList getSortListDefault() {
        return new SortList();
    }

    public void processChanges(Vector<Object> ids) {
    }

    public void sortChanged() {
    }

    public void setButtonTakeParameters(boolean showTake, int takeValue) {
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public Location getFilterRadiusLocation() {
        return filterRadiusLocation;
    }

    public boolean isFilterRadiusLocationValid() {
        return filterRadiusLocation.isValid();
    }

    public void stopLocationListener() {
    }
}
