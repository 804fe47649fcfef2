/*
 * Shows one row per known sector, sorted by id, and rebuilds every row whenever sector data
 * changes or the row limit is set. One shared form is reached through getInstance. showOverride
 * fills the rows from what SectorDataList already holds, shows the form and only then asks the
 * server for fresh data, whose answers come back through processChanges and trigger a full
 * rebuild.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The sectors with their drivers: one row per sector of SectorDataList by id, "NAME(position/
 * count):drivers", the row of the driver's own sector (a position in its queue) marked. Showing
 * it asks the server for the sectors with their drivers (op 25); the lists the server sends (ops
 * 21, 22, 25, 109) refresh it through processChanges.
 */
public class SectorListForm extends BackForm {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    protected static SectorListForm instance = null;

    /**
     * Maximum text lines per row; 0 or less lets rows grow without limit.
     */
    protected int rowCount = 0;

    public SectorListForm() {
        super("SECTOR_LIST_FORM_TITLE");
    }

    public static SectorListForm getInstance() {
        if (instance == null) {
            instance = new SectorListForm();
        }
        return instance;
    }

    @Override
    public void showOverride(boolean showStandard) {
        // Filling before showing puts the known sectors on screen at once; the request sent after
        // show brings fresh ones.
        fill();
        super.showOverride(showStandard);
        Application.getSocketInterface().write(Message.createMessage(Message.OperationID.MS_Sector_ListDrivers));
    }

    public void processChanges(Vector<Object> objects) {
        // The changed objects are not looked at; every call rebuilds all rows from SectorDataList.
        fill();
    }

    /**
     * The rows, each text cut to the row count.
     */
    protected void fill() {
        Vector<SectorData> sectors = new Vector<SectorData>();
        Enumeration<SectorData> elements = SectorDataList.getInstance().elements();
        while (elements.hasMoreElements()) {
            SectorData sector = elements.nextElement();
            int index = 0;
            // Insertion sort by id: each sector goes before the first one whose id is not smaller.
            // Example: ids arriving as 3, 1, 2 give [3], then [1, 3], then [1, 2, 3].
            while ((index < sectors.size()) && (sectors.elementAt(index).getId() < sector.getId()))
                index++;
            sectors.insertElementAt(sector, index);
        }
        // Old rows are removed before the new ones are added, so no row appears twice.
        removeAll();
        for (SectorData sector : sectors) {
            // Only a sector with a positive position, the driver's own, gets the pin icon.
            DefaultButton row = new DefaultButton(sector.toString(true), (sector.getPosition() > 0) ? FontImage.MATERIAL_PERSON_PIN : (char)0);
            row.setTextSingleLine(false);
            row.getTextArea().setGrowByContent(true);
            // Codename One treats a grow limit of -1 as no limit, matching a rowCount of 0 or
            // less.
            row.getTextArea().setGrowLimit((rowCount > 0) ? rowCount : -1);
            addComponent(row);
        }
        revalidate();
        revalidate();
    }

    public void setRowCount(int rowCount) {
        // An unchanged value skips the rebuild.
        if (this.rowCount == rowCount)
            return;
        this.rowCount = rowCount;
        fill();
    }
}
