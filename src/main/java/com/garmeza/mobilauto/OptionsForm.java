package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * The options menu; its items are those the server's settings list.
 */
public class OptionsForm extends FormImplementation {
    public static final String SECTOR_ON = "SECTOR_ON";
    public static final String SECTOR_OFF = "SECTOR_OFF";
    public static final String SECTOR_MOVE_DOWN = "SECTOR_MOVE_DOWN";
    public static final String ORDER = "ORDER";
    public static final String FILTER = "FILTER";
    public static final String SORT = "SORT";
    public static final String DANGER = "DANGER";
    public static final String COMMUNICATION = "COMMUNICATION";
    public static final String EXIT = "EXIT";
    public static final String SETTINGS = "SETTINGS";
    public static final String TAXIMETER = "TAXIMETER";
    public static final String NAVIGATOR = "NAVIGATOR";
    public static final String BUSY = "BUSY";
    public static final String FUEL = "FUEL";
    public static final String FINANCES = "FINANCES";

    protected static OptionsForm instance = null;

    protected Vector<String> vectorPositions = null;

    public OptionsForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("OPTIONS_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static OptionsForm getInstance() {
        if (instance == null) {
            instance = new OptionsForm();
        }
        return instance;
    }

    public Vector<String> insureVectorPositions() {
        if (vectorPositions == null) {
            vectorPositions = new Vector<String>();
        }
        return vectorPositions;
    }

    public boolean vectorPositionsContains(String position) {
        return (vectorPositions != null) && vectorPositions.contains(position);
    }
}
