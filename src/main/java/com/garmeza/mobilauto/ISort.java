/*
 * Orders two IComparable objects by one named field in a direction, and saves itself to or loads
 * itself from a MessageNode.
 */
package com.garmeza.mobilauto;

public interface ISort {

    public String getFieldName();
    public void setFieldName(String fieldName);

    public int getDirection(boolean flipDirectionIfReverse);
    public void setDirection(int direction);
    
    public boolean parse(MessageNode node);
    public MessageNode serialize();
    
    public int sort(IComparable a, IComparable b);

    /**
     * ImageSort draws a downward triangle for DESCENDING and an upward one for ASCENDING; any
     * other value draws nothing.
     */
    public class Direction {
    	public final static int DESCENDING = 0;
    	public final static int ASCENDING = 1;
    }
}
