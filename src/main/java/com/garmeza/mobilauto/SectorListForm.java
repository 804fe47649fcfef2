package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * The sectors with their drivers.
 */
public class SectorListForm extends FormImplementation {
    protected static SectorListForm instance = null;

    protected int rowCount = 0;

    public SectorListForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("SECTOR_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static SectorListForm getInstance() {
        if (instance == null) {
            instance = new SectorListForm();
        }
        return instance;
    }

    public void processChanges(Vector<Object> objects) {
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
