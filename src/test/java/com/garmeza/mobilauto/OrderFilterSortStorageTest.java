/*
 * Fills the singleton FilterList and SortList with one entry of each kind and serializes the
 * Preferences instance. It then empties both lists, parses the text with a new instance and checks
 * that each entry came back at its index with its type, field, result, value, bit mask and
 * direction. Because the lists are singletons, parse writes into the same objects the test
 * cleared. Clearing them and turning sorting off before parse makes every later assertion depend
 * on what was read back.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order filters and sorts are stored with the preferences and read back as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFilterSortStorageTest {

    @Test
    public void filtersAndSortsSurviveTheStoredPreferences() {
        Preferences preferences = PreferencesAndroid.createInstance();
        // preferences.serialize below is expected to store both singleton lists filled through
        // their getInstance calls.
        Preferences.setInstance(preferences);

        FilterList filters = FilterList.getInstance();
        filters.clear();
        filters.setEnabled(true);
        FilterStandard cost = new FilterStandard();
        cost.setFieldName("oo");
        // The result bits combine more and equal into one value, which is compared whole after
        // reading.
        cost.setResult(Comparator.RESULT_MORE | Comparator.RESULT_EQUAL);
        cost.setValue(new Double(99.5));
        cost.setActive(true);
        cost.setFilled(true);
        filters.addItem(cost);
        FilterStandard sectors = new FilterStandard();
        sectors.setFieldName("os");
        Vector<Integer> sectorIds = new Vector<Integer>();
        sectorIds.addElement(new Integer(1));
        sectorIds.addElement(new Integer(3));
        sectors.setValue(sectorIds);
        sectors.setActive(true);
        sectors.setFilled(true);
        filters.addItem(sectors);
        // FilterOrderDistance is filled through the same setters as a FilterStandard; the read
        // side checks that the subclass itself came back at index 2.
        FilterOrderDistance radius = new FilterOrderDistance();
        radius.setFieldName("radius");
        radius.setValue(new Double(5));
        radius.setActive(true);
        radius.setFilled(true);
        filters.addItem(radius);
        // The bit mask filter and the received time filter are set neither active nor filled, and
        // have no result bits. This shows that such entries are stored and read back too.
        FilterBitMask own = new FilterBitMask();
        own.setFieldName("op");
        own.setBitMask(4);
        own.setValue(4);
        filters.addItem(own);
        FilterStandard received = new FilterStandard();
        received.setFieldName("ordt");
        received.setValue(new Long(1765800000000L));
        filters.addItem(received);

        SortList sorts = SortList.getInstance();
        sorts.clear();
        SortBitMask sortOwn = new SortBitMask();
        sortOwn.setFieldName("op");
        sortOwn.setBitMask(4);
        sortOwn.setDirection(ISort.Direction.DESCENDING);
        sorts.addItem(sortOwn);
        SortStandard sortCost = new SortStandard();
        sortCost.setFieldName("oo");
        sortCost.setDirection(ISort.Direction.ASCENDING);
        sorts.addItem(sortCost);
        sorts.setEnabled(true);

        // The lists are cleared and sorting is turned off after serializing, so the values checked
        // below can only come from the parsed text.
        String stored = preferences.serialize();
        filters.clear();
        sorts.clear();
        sorts.setEnabled(false);
        // A second instance parses the text; the assertion needs parse to return true, and the
        // checks below read the same singleton lists it fills.
        assertTrue(PreferencesAndroid.createInstance().parse(stored));

        assertTrue(filters.isEnabled());
        // Five filters, read back in the order they were added.
        assertEquals(5, filters.getCount());
        FilterStandard readCost = (FilterStandard)filters.getItem(0);
        assertEquals("oo", readCost.getFieldName());
        assertEquals(Comparator.RESULT_MORE | Comparator.RESULT_EQUAL, readCost.getResult());
        assertEquals(new Double(99.5), readCost.getValue());
        assertTrue(readCost.isActive() && readCost.isFilled());
        assertEquals(sectorIds, ((FilterStandard)filters.getItem(1)).getValue());
        assertTrue(filters.getItem(2) instanceof FilterOrderDistance);
        assertEquals(new Double(5), ((FilterStandard)filters.getItem(2)).getValue());
        FilterBitMask readOwn = (FilterBitMask)filters.getItem(3);
        assertEquals(4, readOwn.getBitMask());
        // FilterBitMask is compared by its serialized XML, which covers all its stored fields in
        // one check.
        assertEquals(PlatformUtilities.serializeXML(own.serialize()), PlatformUtilities.serializeXML(readOwn.serialize()));
        assertEquals(new Long(1765800000000L), ((FilterStandard)filters.getItem(4)).getValue());

        assertTrue(sorts.isEnabled());
        assertEquals(2, sorts.getCount());
        SortBitMask readSortOwn = (SortBitMask)sorts.getItem(0);
        assertEquals("op", readSortOwn.getFieldName());
        assertEquals(4, readSortOwn.getBitMask());
        assertEquals(ISort.Direction.DESCENDING, readSortOwn.getDirection());
        assertEquals("oo", sorts.getItem(1).getFieldName());
        assertEquals(ISort.Direction.ASCENDING, sorts.getItem(1).getDirection(false));
    }
}
