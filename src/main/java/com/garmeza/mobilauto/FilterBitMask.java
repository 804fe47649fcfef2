/*
 * Tests one integer field of an IComparable under a bit mask, and writes and reads its settings as
 * a MessageNode. The field value is ANDed with bitMask and compared with value, and the comparison
 * outcome is tested against result. serialize and parse use the same four child names, so a
 * serialized filter parses back to the same settings.
 */
package com.garmeza.mobilauto;

public class FilterBitMask implements IFilter {

    /**
     * Node name written by serialize and recognised both by parse and by FilterList when it
     * rebuilds filters.
     */
    public static final String CLASS_NAME = "fbm";

    public static final String FILTER_DATA_BITMASK_FIELD_NAME = "fltbitfldname";
    public static final String FILTER_DATA_BITMASK_RESULT = "fltbitres";
    public static final String FILTER_DATA_BITMASK_MASK = "fltbitmask";
    public static final String FILTER_DATA_BITMASK_VALUE = "fltbitval";

    protected String fieldName;
    protected int result;
    protected int bitMask;
    protected int value;

    public FilterBitMask() {
        super();
        this.fieldName = null;
        this.result = Comparator.RESULT_EQUAL;
        this.bitMask = 0;
        this.value = 0;
        clear();
    }

    /**
     * Resets to no field, RESULT_EQUAL, mask 0 and value 0; parse starts from this state, so a
     * field absent from a node keeps these defaults.
     */
    public void clear() {
        fieldName = null;
        result = Comparator.RESULT_EQUAL;
        bitMask = 0;
        value = 0;
    }

    /**
     * A null item always passes, while a filter without a field name passes nothing. The field is
     * converted to an int with a default of 0. With bitMask 0x0C and a field value of 0x0E, the
     * masked value 0x0C is compared with value, and that outcome ANDed with result must be zero or
     * negative for the item to pass.
     */
    @Override
    public boolean filter(IComparable data) {
        if (data == null) {
            return true;
        }
        if (Utilities.isStringEmpty(fieldName, false)) {
            return false;
        }
        return (Comparator.compare(Comparator.objectToInteger(data.getField(fieldName), 0) & bitMask, value)
                & result) <= 0;
    }

    @Override
    public String getFieldName() {
        return Utilities.isStringEmpty(fieldName, false) ? "" : fieldName;
    }

    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * The text is converted with RESULT_EQUAL as the default, while the mask and value text
     * setters use 0 as their default.
     */
    public void setResult(String str) {
        setResult(Utilities.stringToInteger(str, Comparator.RESULT_EQUAL));
    }

    public int getBitMask() {
        return bitMask;
    }

    public void setBitMask(int bitMask) {
        this.bitMask = bitMask;
    }

    public void setBitMask(String str) {
        setBitMask(Utilities.stringToInteger(str, 0));
    }

    private int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValue(String str) {
        setValue(Utilities.stringToInteger(str, 0));
    }

    /**
     * Returns the prefix when one is given, and otherwise the field name.
     */
    public String toString(String toStringPrefix) {
        return Utilities.isStringEmpty(toStringPrefix, false) ?
                getFieldName() : toStringPrefix;
    }

    @Override
    public MessageNode serialize() {
        MessageNode node = new MessageNode();
        node.setName(CLASS_NAME);
        node.addChild(FILTER_DATA_BITMASK_FIELD_NAME, getFieldName());
        node.addChild(FILTER_DATA_BITMASK_RESULT, Integer.toString(getResult()));
        node.addChild(FILTER_DATA_BITMASK_MASK, Integer.toString(getBitMask()));
        node.addChild(FILTER_DATA_BITMASK_VALUE, Integer.toString(getValue()));
        return node;
    }

    @Override
    public boolean parse(MessageNode node) {
        MessageNode node1;
        String text;

        clear();
        if (node == null) {
            return false;
        }
        if (Comparator.compare(node.getName().trim(), CLASS_NAME) != Comparator.RESULT_EQUAL &&
                Comparator.compare(node.getName().trim(), this.getClass().getName()) != Comparator.RESULT_EQUAL) {
            return false;
        }
        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            node1 = node.getChild(i);
            if (node1 == null) {
                continue;
            }
            text = node1.getName().trim().toLowerCase();
            if (Comparator.compare(text, FILTER_DATA_BITMASK_FIELD_NAME) == Comparator.RESULT_EQUAL) {
                setFieldName(node1.getText());
            } else if (Comparator.compare(text, FILTER_DATA_BITMASK_RESULT) == Comparator.RESULT_EQUAL) {
                setResult(node1.getText());
            } else if (Comparator.compare(text, FILTER_DATA_BITMASK_MASK) == Comparator.RESULT_EQUAL) {
                setBitMask(node1.getText());
            } else if (Comparator.compare(text, FILTER_DATA_BITMASK_VALUE) == Comparator.RESULT_EQUAL) {
                setValue(node1.getText());
            }
        }
        return true;
    }

}
