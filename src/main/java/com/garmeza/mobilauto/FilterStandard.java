/*
 * Holds one filter condition on a named field: a value, a bitmask of comparison results that count
 * as a match, and filled and active flags. filter compares the item's field against the value and
 * returns false for a match, or whenever the filter is inactive, unfilled or lacks a value or
 * field name. serialize writes these fields into a MessageNode tree named by getClassName, and
 * parse reads such a tree back, rebuilding typed values from each value child's class name.
 * toString builds a localized one-line description for display.
 */
package com.garmeza.mobilauto;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FilterStandard implements IFilter
{
    protected String fieldName = null;
    /**
     * Bitmask of Comparator result codes, which filter and toString test bit by bit.
     */
    protected int result = Comparator.RESULT_EQUAL;
    protected Object value = null;
    protected boolean filled = false;
    protected boolean active = false;

    public static final String CLASS_NAME = "fstd";
    public static final String FILTER_DATA_STANDARD_FIELD_NAME = "fltstdfldname";
    public static final String FILTER_DATA_STANDARD_RESULT = "fltstdres";
    public static final String FILTER_DATA_STANDARD_VALUE = "fltstdval";
    public static final String FILTER_DATA_STANDARD_FILLED = "fltstdfld";
    public static final String FILTER_DATA_STANDARD_ACTIVE = "fltstdact";

    public FilterStandard()
    {
        super();
    }
    
    /**
     * parse calls this first, so any child absent from a parsed node keeps these defaults, leaving
     * the filter inactive and unfilled.
     */
    public void clear()
    {
        fieldName = null;
        result = Comparator.RESULT_EQUAL;
        value = null;
        filled = false;
        active = false;
    }
    
    public boolean filter(IComparable comparableObject)
    {
        if (comparableObject == null) return true;
        
        if (value == null || Utilities.isStringEmpty(fieldName, false)) return false;
        
        if (!isActive()) return false;
        if (!isFilled()) return false;

        // A match is any bit shared by the comparison result and the mask. Example: with
        // RESULT_MORE and RESULT_EQUAL in the mask and a field that compares as RESULT_LESS, the
        // AND is zero and the item gets true.
        int compareResult = Comparator.compare(comparableObject.getField(fieldName), value);
        return (compareResult & result) > 0 ? false : true;
    }
    
    public String getFieldName()
    {
        // Null and empty names both come back as an empty string, so serialize never writes a null
        // field name.
        if (Utilities.isStringEmpty(fieldName, false)) return "";
        return fieldName;
    }
    
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }
    
    public int getResult()
    {
        return result;
    }
    
    public void setResult(int result)
    {
        this.result = result;
    }

    public void setResult(String strResult)
    {
        // Unparsable text falls back to RESULT_EQUAL.
        setResult(Utilities.stringToInteger(strResult, Comparator.RESULT_EQUAL));
    }
    
    public Object getValue()
    {
        return value;
    }
    
    public void setValue(Object value)
    {
        this.value = value;
    }

    public String toString(String fieldDescription, boolean compareFirst, String strValue, String suffix)
    {
        // The description defaults to the field name, and when the filter is inactive it is
        // returned alone, without value or suffix.
        String str = Utilities.isStringEmpty(fieldDescription, false) ? getFieldName() : fieldDescription;
        if (isActive())
        {
            if (!Utilities.isStringEmpty(str, false)) str += ":";
            if (Utilities.isStringEmpty(strValue, false))
            {
                // An explicit strValue wins, and otherwise the value's own text is used.
                if (value != null) strValue = value.toString();
            }
            if (!Utilities.isStringEmpty(strValue, false))
            {
				// Each set mask bit adds its localized word in the order more, less, equal, so a
				// mask with MORE and EQUAL shows both words.
				if (compareFirst)
				{
					if ((result & Comparator.RESULT_MORE) > 0) str += " " + Application.getInstance().localization_getValue("ORDER_FILTER_FORM_COMPARISON_RESULT_MORE");
					if ((result & Comparator.RESULT_LESS) > 0) str += " " + Application.getInstance().localization_getValue("ORDER_FILTER_FORM_COMPARISON_RESULT_LESS");
					if ((result & Comparator.RESULT_EQUAL) > 0) str += " " + Application.getInstance().localization_getValue("ORDER_FILTER_FORM_COMPARISON_RESULT_EQUAL");
				}
                str += " "+strValue;
            }
            if (!Utilities.isStringEmpty(suffix, false))
            {
                str += " " + suffix;
            }
        }
        return str;
    }
    
    public boolean isFilled()
    {
        return filled;
    }
    
    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    public void setFilled(String strFilled)
    {
        setFilled(Utilities.stringToBoolean(strFilled, false));
    }

    public boolean isActive()
    {
        return active;
    }
    
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setActive(String strActive)
    {
        setActive(Utilities.stringToBoolean(strActive, false));
    }

    public MessageNode serialize()
    {
        MessageNode node = new MessageNode();
        node.setName(getClassName());
        
        node.addChild(FILTER_DATA_STANDARD_FIELD_NAME, getFieldName());
        node.addChild(FILTER_DATA_STANDARD_RESULT, Integer.toString(getResult()));

        MessageNode valueNode = new MessageNode();
        valueNode.setName(FILTER_DATA_STANDARD_VALUE);
        Object val = getValue();
        if (val != null)
        {
            // A Vector becomes a child named Vector whose children carry each element's class name
            // and text, and null elements are dropped.
            if (val instanceof Vector)
            {
                MessageNode vectorNode = new MessageNode();
                vectorNode.setName("Vector");
                Enumeration e = ((Vector)val).elements();
                while (e.hasMoreElements())
                {
                    Object elem = e.nextElement();
                    if (elem == null) continue;
                    vectorNode.addChild(elem.getClass().getName(), elem.toString());
                }
                valueNode.addChild(vectorNode);
            }
            else
            {
                // The child is named by the fully qualified class name, which parseFilterValue
                // accepts alongside the short form.
                valueNode.addChild(val.getClass().getName(), val.toString());
            }
        }
        // The value node is added even for a null value, and in that case it has no child.
        node.addChild(valueNode);

        // Flags go out as 1 or 0 and are read back through stringToBoolean.
        node.addChild(FILTER_DATA_STANDARD_FILLED, Integer.toString(isFilled() ? 1 : 0));
        node.addChild(FILTER_DATA_STANDARD_ACTIVE, Integer.toString(isActive() ? 1 : 0));
        
        return node;
    }

    public boolean parse(MessageNode node)
    {
        clear();
        
        if (node == null) return false;
        // Accepts the standard code, the distance filter's code, or this object's class name, so
        // one parser reads nodes from either filter type.
        if (Comparator.compare(node.getName().trim(), CLASS_NAME) != Comparator.RESULT_EQUAL &&
            Comparator.compare(node.getName().trim(), FilterOrderDistance.CLASS_NAME) != Comparator.RESULT_EQUAL &&
            Comparator.compare(node.getName().trim(), getClass().getName()) != Comparator.RESULT_EQUAL) return false;

        int count = node.getChildCount();
        for (int i=0 ; i<count ; i++)
        {
            MessageNode child = node.getChild(i);
            if (child == null) continue;
            // Child names are trimmed and lowercased before matching the lowercase keys, and
            // unknown names are skipped.
            String name = child.getName().trim().toLowerCase();
            if (Utilities.isStringEmpty(name, false)) continue;
            // Only the first child of the value node is decoded, and any further children are
            // ignored.
            if (Comparator.compare(name, FILTER_DATA_STANDARD_FIELD_NAME) == Comparator.RESULT_EQUAL)
                setFieldName(child.getText());
            else if (Comparator.compare(name, FILTER_DATA_STANDARD_RESULT) == Comparator.RESULT_EQUAL)
                setResult(child.getText());
            else if (Comparator.compare(name, FILTER_DATA_STANDARD_VALUE) == Comparator.RESULT_EQUAL)
                setValue(parseFilterValue(child.getChild(0)));
            else if (Comparator.compare(name, FILTER_DATA_STANDARD_FILLED) == Comparator.RESULT_EQUAL)
                setFilled(child.getText());
            else if (Comparator.compare(name, FILTER_DATA_STANDARD_ACTIVE) == Comparator.RESULT_EQUAL)
                setActive(child.getText());
        }

        return true;
    }

    private Object parseFilterValue(MessageNode node)
    {
        if (node == null) return null;

        String type = node.getName();
        if (Utilities.isStringEmpty(type, false)) return null;
        
        // Type names match either the short or the fully qualified form, and unreadable text falls
        // back to false, 0, 0L, 0.0 or the 0L date.
        if (Comparator.compare(type, "Boolean") == Comparator.RESULT_EQUAL || Comparator.compare(type, "java.lang.Boolean") == Comparator.RESULT_EQUAL)
        {
            return new Boolean(Utilities.stringToBoolean(node.getText(), false));
        }
        else if (Comparator.compare(type, "Integer") == Comparator.RESULT_EQUAL || Comparator.compare(type, "java.lang.Integer") == Comparator.RESULT_EQUAL)
        {
            return new Integer(Utilities.stringToInteger(node.getText(), 0));
        }
        else if (Comparator.compare(type, "Long") == Comparator.RESULT_EQUAL || Comparator.compare(type, "java.lang.Long") == Comparator.RESULT_EQUAL)
        {
            return new Long(Utilities.stringToLong(node.getText(), 0L));
        }
        else if (Comparator.compare(type, "Double") == Comparator.RESULT_EQUAL || Comparator.compare(type, "java.lang.Double") == Comparator.RESULT_EQUAL)
        {
            return new Double(Utilities.stringToDouble(node.getText(), 0.0));
        }
        else if (Comparator.compare(type, "Date") == Comparator.RESULT_EQUAL || Comparator.compare(type, "java.util.Date") == Comparator.RESULT_EQUAL)
        {
            return new Date(Utilities.stringToDateTime(node.getText(), 0L));
        }
        else if (Comparator.compare(type, "Vector") == Comparator.RESULT_EQUAL || Comparator.compare(type, "java.util.Vector") == Comparator.RESULT_EQUAL)
        {
            // Elements are decoded recursively and undecodable ones are skipped, and an empty
            // result returns null instead of an empty Vector.
            Vector values = new Vector();
            int count = node.getChildCount();
            Object o;
            for (int i=0 ; i<count ; i++)
            {
                o = parseFilterValue(node.getChild(i));
                if (o != null) values.addElement(o);
            }
            return !values.isEmpty() ? values : null;
        }
        else
        {
            // Any other type name yields null, which leaves the filter without a value.
            return null;
        }
    }

    /**
     * Subclasses override this so that serialize names the node with their own code.
     */
    protected String getClassName()
    {
        return CLASS_NAME;
    }

}
