/*
 * Tests Comparator directly, without a phone run. Orders come from the order helper and filters
 * from the filter helper, and both are fed to Comparator.filter and Comparator.sort with small
 * numbers chosen to reach each branch. filter returns true when the order is to be dropped, so
 * false means it passes every filter. sort returns true when its first order must go after the
 * second.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the order lists rest on: Comparator.filter drops an order when any filter of an
 * enabled list rejects it; Comparator.sort says whether the first order goes after the second,
 * the first key that does not tie deciding.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderComparatorTest {

    @Before
    public void setUp() {
        // Each test gets a fresh Preferences instance before any list is built.
        Preferences.setInstance(PreferencesAndroid.createInstance());
    }

    private static OrderData order(int id, double cost, long received, int sectorId) {
        OrderData order = new OrderData();
        order.setId(id);
        order.setCost(cost);
        order.setReceivedDateTime(received);
        order.setSectorId(sectorId);
        return order;
    }

    /**
     * Builds a filter marked active and filled that compares the named order field, by the given
     * result bits, against value.
     */
    private static FilterStandard filter(String fieldName, int result, Object value) {
        FilterStandard filter = new FilterStandard();
        filter.setFieldName(fieldName);
        filter.setResult(result);
        filter.setValue(value);
        filter.setActive(true);
        filter.setFilled(true);
        return filter;
    }

    @Test
    public void filterRejectsWhatAnyFilterOfAnEnabledListRejects() {
        FilterList list = new FilterList();
        list.addItem(filter("oo", Comparator.RESULT_MORE, new Double(100)));
        Vector<Integer> sectors = new Vector<Integer>();
        sectors.addElement(new Integer(1));
        sectors.addElement(new Integer(3));
        list.addItem(filter("os", Comparator.RESULT_EQUAL, sectors));

        // Cost 150 is more than 100 and sector 3 is among {1, 3}, so no filter rejects the order
        // and filter returns false.
        assertFalse(Comparator.filter(order(1, 150, 0, 3), list));
        // cost not more than 100, no cost at all, a sector not chosen
        assertTrue(Comparator.filter(order(2, 100, 0, 1), list));
        // Cost 0 fails the more-than-100 filter just as 100 does.
        assertTrue(Comparator.filter(order(3, 0, 0, 1), list));
        // Cost 150 passes, but sector 2 is not among {1, 3}, so the sector filter alone rejects
        // the order.
        assertTrue(Comparator.filter(order(4, 150, 0, 2), list));

        // With the list disabled, the order rejected above is kept, while a null order is still
        // reported as rejected.
        list.setEnabled(false);
        assertFalse(Comparator.filter(order(2, 100, 0, 1), list));
        assertTrue(Comparator.filter(null, list));
    }

    @Test
    public void sortPutsTheFirstAfterTheSecondByTheFirstKeyThatDiffers() {
        // the default: received time, newest first
        SortList list = new SortList();
        // Received 100 is older than 200, so with newest first the first order goes after the
        // second.
        assertTrue(Comparator.sort(order(1, 0, 100, 0), order(2, 0, 200, 0), list));
        assertFalse(Comparator.sort(order(2, 0, 200, 0), order(1, 0, 100, 0), list));

        // cost ascending first; on equal cost the received time decides
        SortStandard cost = new SortStandard();
        cost.setFieldName("oo");
        cost.setDirection(ISort.Direction.ASCENDING);
        list.clear();
        list.addItem(cost);
        SortStandard received = new SortStandard();
        received.setFieldName("ordt");
        received.setDirection(ISort.Direction.DESCENDING);
        list.addItem(received);
        // Cost 90 against 80 ascending puts the first order after; the received times, which would
        // say the opposite, are never reached.
        assertTrue(Comparator.sort(order(1, 90, 300, 0), order(2, 80, 100, 0), list));
        assertFalse(Comparator.sort(order(1, 80, 100, 0), order(2, 90, 300, 0), list));
        // Equal cost 80 passes the decision to received time: 100 against 300, newest first, puts
        // the first order after.
        assertTrue(Comparator.sort(order(1, 80, 100, 0), order(2, 80, 300, 0), list));
        // all keys tie
        assertFalse(Comparator.sort(order(1, 80, 100, 0), order(2, 80, 100, 0), list));

        // A disabled list makes sort return false, even for the pair that cost alone put after.
        list.setEnabled(false);
        assertFalse(Comparator.sort(order(1, 90, 300, 0), order(2, 80, 100, 0), list));
    }

    @Test
    public void compareRanksANullTextBelowAnyAndKeepsAFraction() {
        assertEquals(Comparator.RESULT_MORE, Comparator.compare("Киев", (String) null));
        assertEquals(Comparator.RESULT_LESS, Comparator.compare((String) null, "Киев"));
        // a time in milliseconds against a value with a fraction
        assertEquals(Comparator.RESULT_LESS, Comparator.compare(new Long(3), new Double(3.5)));
    }
}
