/*
 * Adds no members to Location; it differs only by its type.
 */
package com.garmeza.mobilauto;

public class OrderPoint extends Location {
}
