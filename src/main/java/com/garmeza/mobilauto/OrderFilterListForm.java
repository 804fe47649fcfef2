package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * Edits the order filters over the fields the server allows.
 */
public class OrderFilterListForm extends FormImplementation {
    protected static OrderFilterListForm instance = null;

    protected Vector<String> vectorPositions = null;

    public OrderFilterListForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("ORDER_FILTER_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static OrderFilterListForm getInstance() {
        if (instance == null) {
            instance = new OrderFilterListForm();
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
     * The label of one filter: its field's name and its own text.
     */
    public static String getFilterText(IFilter filter) {
        if (filter == null)
            return "";
        return Application.getInstance().localization_getValue("ORDER_FILTER_" + Utilities.stringToUpperCase(filter.getFieldName())) + " " + filter.toString();
    }
}
