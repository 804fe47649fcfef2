/*
 * Extends the standard filter to compare an item's Location field against the order list form's
 * reference point, using value as a radius in kilometres. Serialization and activation come from
 * the parent, and only the test and its text change, both depending on the form's state.
 */
package com.garmeza.mobilauto;

public class FilterOrderDistance extends FilterStandard
{

    public static final String CLASS_NAME = "fod";
    
    public FilterOrderDistance()
    {
        super();
        // Written through super because the override below discards every call, including those
        // made by setResult(String) during parse.
        super.setResult(3);
    }

    // The comparison mode of this filter is fixed by the constructor
    public void setResult(int result) {}

    public boolean filter(IComparable comparableObject)
    {
        if (comparableObject == null) return true;

        if (value == null || Utilities.isStringEmpty(fieldName, false)) return false;

        float filterRadius = (float) Utilities.objectToDouble(value, 0.0);
        // A zero, negative or unparsable radius (which defaults to 0.0) disables the test.
        if (filterRadius <= 0) return false;

        if (!isActive()) return false;
        if (!isFilled()) return false;

        Object locationField_Object = comparableObject.getField(fieldName);
        // Items with no usable location get true, the same result as items outside the radius.
        if (!(locationField_Object instanceof Location)) return true;
        Location locationField = (Location)locationField_Object;

        if (!locationField.isValid()) return true;
        
        OrderListForm orderListForm = OrderListForm.getInstanceHot();
        if (orderListForm == null)
        {
            StatusForm.getInstance().checkFilterRadius();
            return false;  // SI EL FORMULARI NO EXISTEIX ENCARA ES QUE ENCARA ESTA CERCANT COORDENADES  
        }

        Location filterLocation = orderListForm.getFilterRadiusLocation();
        if (filterLocation == null || !filterLocation.isValid()) return false;
        if (!orderListForm.isFilterRadiusLocationValid())
        {
            StatusForm.getInstance().checkFilterRadius();
            return true;
        }
        // Distance is in meters, the radius in kilometers
        double distance = filterLocation.distanceTo(locationField);
        // Example: a radius of 5 and a distance of 7200 m give 7.2 > 5, so true, while exactly
        // 5000 m gives false.
        return distance/1000>filterRadius ? true : false;
    }
    
    public String toString(String fieldDescription, boolean compareFirst, String strValue, String suffix)
    {  
        if (isActive() && isFilled())
        {
            OrderListForm orderListForm = OrderListForm.getInstanceHot();
            // While the reference point is missing or not valid, the text says coordinates are
            // being searched instead of showing the radius.
            if (orderListForm == null ? true : !orderListForm.isFilterRadiusLocationValid())
            {
                String description = Utilities.isStringEmpty(fieldDescription, false) ? getFieldName() : fieldDescription;
                description += ": " + Application.getInstance().localization_getValue("ORDER_FILTER_RADIUS_SEARCHING_COORDINATES");
                return description;
            }
        }
        return super.toString(fieldDescription, false, strValue, suffix);
    }

    protected String getClassName()
    {
        return CLASS_NAME;
    }

    
}
