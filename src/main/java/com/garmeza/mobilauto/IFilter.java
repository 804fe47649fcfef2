/*
 * A condition on one named field that tests an IComparable and can be read from and written to a
 * MessageNode.
 */
package com.garmeza.mobilauto;

public interface IFilter {
	
	public String getFieldName();
	public void setFieldName(String fieldName);
	
	public boolean parse(MessageNode node);
	public MessageNode serialize();
	public String toString();
	
	public boolean filter(IComparable object);

}
