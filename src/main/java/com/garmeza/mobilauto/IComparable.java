/*
 * Exposes an object's values by field name so that IFilter and ISort can read them.
 */
package com.garmeza.mobilauto;

public interface IComparable {
	Object getField(String fieldName);
}
