/*
 * Ranks loosely typed values against each other and against Vectors, returning one of three result
 * codes, and applies filter and sort lists to IComparable items. The Object overload picks a typed
 * overload from the runtime type of the left value. That overload converts the right value to the
 * same type with the objectTo helpers, then finishes in a primitive or String compare. A Vector
 * against a non-null value turns the comparison into an equality or membership test that yields
 * only RESULT_EQUAL or RESULT_LESS. filter and sort walk their lists while holding the list's own
 * lock, and stop at the first filter or sort key that decides.
 */
package com.garmeza.mobilauto;

public class Comparator {

    /**
     * Each result code is a distinct bit, and every compare overload returns exactly one of them.
     */
    public static final int RESULT_EQUAL = 0x01;
    public static final int RESULT_LESS  = 0x02;
    public static final int RESULT_MORE  = 0x04;

    /**
     * bool
     */
    public static int compare(boolean left, Object right) {
        // In every typed overload here a null right ranks below any left value, so the result is
        // RESULT_MORE.
        if (right == null) {
            return RESULT_MORE;
        }

        // Against a Vector the bool is boxed and looked up as an element: RESULT_EQUAL if the
        // Vector contains it, RESULT_LESS otherwise.
        if (right instanceof java.util.Vector) {
            return compare((java.util.Vector)right, new Boolean(left));
        }

        // Any other right value is converted with objectToBoolean, default false, and true ranks
        // above false; for example left true against Integer 0 converts 0 to false and gives
        // RESULT_MORE.
        return compare(left, objectToBoolean(right));
    }

    /**
     * integer
     */
    public static int compare(int left, Object right) {
        if (right == null) {
            return RESULT_MORE;
        }

        if (right instanceof java.util.Vector) {
            return compare((java.util.Vector)right, new Integer(left));
        }

        // A Double is compared as a double so its fraction counts: 2 against 2.5 gives
        // RESULT_LESS, whereas truncating 2.5 to int would give RESULT_EQUAL.
        if (right instanceof Double) {
            return compare(left, objectToDouble(right));
        }

        // Everything else, including Long and String, goes through objectToInteger, so a Long
        // right is narrowed to int before comparing.
        return compare(left, objectToInteger(right));
    }

    /**
     * long
     */
    public static int compare(long left, Object right) {
        if (right == null) {
            return RESULT_MORE;
        }

        if (right instanceof java.util.Vector) {
            return compare((java.util.Vector)right, new Long(left));
        }

        // A Double is compared as a double so its fraction is kept, as in the int overload.
        if (right instanceof Double) {
            return compare(left, objectToDouble(right));
        }

        // Other right values, such as Integer, Boolean or String, are widened or converted to long
        // by objectToLong.
        return compare(left, objectToLong(right));
    }

    /**
     * double
     */
    public static int compare(double left, Object right) {
        if (right == null) {
            return RESULT_MORE;
        }

        if (right instanceof java.util.Vector) {
            return compare((java.util.Vector)right, new Double(left));
        }

        // Every non-Vector right is converted by objectToDouble, so a Boolean counts as 1.0 or 0.0
        // and an object of an unlisted type as the default 0.0.
        return compare(left, objectToDouble(right));
    }

    /**
     * string
     */
    public static int compare(String left, String right) {
        // Case-insensitive by default.
        return compare(left, right, false);
    }

    /**
     * A null left equals a null right and ranks below any string, as a null right ranks below any
     * left. Without caseSensitive both sides are lower-cased first, so "Abc" and "abc" are equal.
     */
    public static int compare(String left, String right, boolean caseSensitive) {
        if (left == null) {
            if (right == null) {
                return RESULT_EQUAL;
            }
            return RESULT_LESS;
        }
        if (right == null) {
            return RESULT_MORE;
        }

        // Identical strings return here without the lower-casing work below.
        if (left.equals(right)) {
            return RESULT_EQUAL;
        }

        final int cmp;
        // compareTo orders by UTF-16 code units, so for example "b" against "a" gives a positive
        // value and RESULT_MORE.
        if (caseSensitive) {
            cmp = left.compareTo(right);
        } else {
            cmp = Utilities.stringToLowerCase(left).compareTo(Utilities.stringToLowerCase(right));
        }

        if (cmp == 0) {
            return RESULT_EQUAL;
        } else if (cmp > 0) {
            return RESULT_MORE;
        }

        return RESULT_LESS;
    }

    public static int compare(String left, Object right) {
        return compare(left, right, false);
    }

    public static int compare(String left, Object right, boolean caseSensitive) {
        if (right == null) {
            return RESULT_MORE;
        }

        // A Vector right tests whether it contains left using equals, so caseSensitive is not
        // applied on that path.
        if (right instanceof java.util.Vector) {
            return compare((java.util.Vector)right, left);
        }

        // Any other right is turned into text by objectToString, so Boolean true compares as "1".
        return compare(left, objectToString(right), caseSensitive);
    }

    /**
     * object
     */
    public static int compare(Object left, Object right) {
        // Nulls rank lowest: two nulls are equal, a lone null left gives RESULT_LESS and a lone
        // null right gives RESULT_MORE.
        if (left == null) {
            if (right == null) {
                return RESULT_EQUAL;
            }
            return RESULT_LESS;
        }

        if (right == null) {
            return RESULT_MORE;
        }

        // Vectors are checked before any scalar type and on either side; when only the right is a
        // Vector the operands swap, giving the same membership test as with the Vector on the
        // left.
        if (left instanceof java.util.Vector) {
            return compare((java.util.Vector)left, right);
        }

        if (right instanceof java.util.Vector) {
            return compare((java.util.Vector)right, left);
        }

        // The left value's type decides which way the right is converted, so argument order can
        // change the outcome: Boolean true against Integer 2 converts 2 to true and gives
        // RESULT_EQUAL, while Integer 2 against Boolean true converts true to 1 and gives
        // RESULT_MORE.
        if (left instanceof Boolean) {
            return compare(((Boolean)left).booleanValue(), right);
        } else if (left instanceof Integer) {
            return compare(((Integer)left).intValue(), right);
        } else if (left instanceof Double) {
            return compare(((Double)left).doubleValue(), right);
        } else if (left instanceof Long) {
            return compare(((Long)left).longValue(), right);
        } else if (left instanceof String) {
            return compare(((String)left), right);
        }

        // Values of other types never rank above one another: a class mismatch or failed equals
        // gives RESULT_LESS, and only equal objects of the same class give RESULT_EQUAL.
        if (left.getClass() != right.getClass()) {
            return RESULT_LESS;
        }

        if (!left.equals(right)) {
            return RESULT_LESS;
        }

        return RESULT_EQUAL;
    }

    /**
     * vector
     */
    public static int compare(java.util.Vector left, Object right) {
        // A null right gives RESULT_MORE for a non-null left Vector and RESULT_EQUAL when left is
        // null as well.
        if (right == null) {
            return left != null ? RESULT_MORE : RESULT_EQUAL;
        }

        // Two Vectors are RESULT_EQUAL only when Vector.equals holds, meaning the same elements in
        // the same order; unequal Vectors always give RESULT_LESS.
        if (right instanceof java.util.Vector) {
            return (left.equals(right)) ? RESULT_EQUAL : RESULT_LESS;
        }

        // A scalar right matches when it equals any element: a Vector holding 1 and 2 against
        // Integer 2 gives RESULT_EQUAL.
        return (left.contains(right)) ? RESULT_EQUAL : RESULT_LESS;
    }

    /**
     * filter
     */
    public static boolean filter(IComparable item, FilterList filterList) {
        // Returns true as soon as any non-null filter in the list returns true for the item; a
        // null item always gives true, while a missing, disabled or empty list gives false.
        if (item == null) {
            return true;
        }

        if (filterList == null || !filterList.isEnabled() || filterList.isEmpty()) {
            return false;
        }

        // The list's monitor is held while reading the count and the items, so writers that lock
        // the same object cannot change the list mid-loop.
        synchronized (filterList) {
            final int cnt = filterList.getCount();
            for (int i=0; i<cnt; i++) {
                IFilter filter = filterList.getItem(i);
                if (filter == null) {
                    continue;
                }
                if (filter.filter(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * sort
     */
    public static boolean sort(IComparable item1, IComparable item2, SortList sortList) {
        // True means item1 should be placed after item2: a null item1 goes after a non-null item2,
        // and a null item2 never gives true.
        if (item1 == null) {
            return (item2 != null);
        }

        if (item2 == null) {
            return false;
        }

        // With no usable sort list nothing is reordered, so the result is false.
        if (sortList == null || !sortList.isEnabled() || sortList.isEmpty()) {
            return false;
        }

        synchronized (sortList) {
            final int cnt = sortList.getCount();
            for (int i=0; i<cnt; i++) {
                ISort sort = sortList.getItem(i);
                if (sort == null) {
                    continue;
                }
                // Keys are tried in list order and the first reporting RESULT_LESS or RESULT_MORE
                // decides; any other result defers to the next key. An ascending key reporting
                // RESULT_MORE returns true, and a descending key reporting RESULT_MORE returns
                // false.
                final int direction = sort.getDirection(false);
                final int res = sort.sort(item1, item2);
                if (res == RESULT_LESS) {
                    return ((direction == ISort.Direction.DESCENDING) ? true : false);
                }
                if (res == RESULT_MORE) {
                    return ((direction == ISort.Direction.ASCENDING) ? true : false);
                }
            }
        }

        // All keys tied, or only null keys present, gives false.
        return false;
    }

    /**
     * convert object value to boolean
     */
    public static boolean objectToBoolean(Object obj) {
        return objectToBoolean(obj, false);
    }

    public static boolean objectToBoolean(Object obj, boolean defValue) {
        if (obj == null) {
            return defValue;
        }

        if (obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        }

        // Only strictly positive numbers count as true, so -3 and 0 both give false.
        if (obj instanceof Integer) {
            return (0 < ((Integer)obj).intValue() );
        }

        if (obj instanceof Long) {
            return ( 0 < ((Long)obj).longValue() );
        }

        // The Double is truncated to long first, so 0.7 gives false and 1.5 gives true.
        if (obj instanceof Double) {
            return ( 0 < ((Double)obj).longValue() );
        }

        if (obj instanceof String) {
            // The fallback passed to stringToInteger is 1 or 0 to match defValue, so whenever that
            // call returns its fallback the result equals defValue.
            return ( 0 < Utilities.stringToInteger(((String)obj), (defValue ? 1 : 0)) );
        }

        // A non-empty Vector converts its first element; an empty Vector, like any unlisted type,
        // yields defValue.
        if (obj instanceof java.util.Vector) {
            java.util.Vector vector = (java.util.Vector)obj;
            if (!vector.isEmpty()) {
                return objectToBoolean(vector.elementAt(0), defValue);
            }
        }

        return defValue;
    }

    /**
     * convert object value to integer
     */
    public static int objectToInteger(Object obj) {
        return objectToInteger(obj, 0);
    }

    public static int objectToInteger(Object obj, int defValue) {
        if (obj == null) {
            return defValue;
        }

        if (obj instanceof Boolean) {
            return ( ((Boolean)obj).booleanValue() ? 1 : 0 );
        }

        if (obj instanceof Integer) {
            return ((Integer)obj).intValue();
        }

        if (obj instanceof Long) {
            // The cast keeps the low 32 bits, so 4294967297L becomes 1.
            return (int)( ((Long)obj).longValue() );
        }

        if (obj instanceof Double) {
            // intValue truncates toward zero, so 2.9 gives 2, -2.9 gives -2 and NaN gives 0.
            return ((Double)obj).intValue();
        }

        if (obj instanceof String) {
            return Utilities.stringToInteger(((String)obj), defValue);
        }

        if (obj instanceof java.util.Vector) {
            java.util.Vector vector = (java.util.Vector)obj;
            if (!vector.isEmpty()) {
                return objectToInteger(vector.elementAt(0), defValue);
            }
        }

        return defValue;
    }

    /**
     * convert object value to Long
     */
    public static long objectToLong(Object obj) {
        return objectToLong(obj, 0);
    }

    public static long objectToLong(Object obj, long defValue) {
        if (obj == null) {
            return defValue;
        }

        if (obj instanceof Boolean) {
            return (long)( ((Boolean)obj).booleanValue() ? 1 : 0 );
        }

        if (obj instanceof Integer) {
            return (long)( ((Integer)obj).intValue() );
        }

        if (obj instanceof Long) {
            return ((Long)obj).longValue();
        }

        if (obj instanceof Double) {
            // longValue drops the fraction toward zero, as intValue does above.
            return ((Double)obj).longValue();
        }

        if (obj instanceof String) {
            return Utilities.stringToLong(((String)obj), defValue);
        }

        // There is no Vector case here, so a Vector yields defValue.
        return defValue;
    }

    /**
     * convert object value to Double
     */
    public static double objectToDouble(Object obj) {
        return objectToDouble(obj, 0);
    }

    public static double objectToDouble(Object obj, double defValue) {
        if (obj == null) {
            return defValue;
        }

        if (obj instanceof Boolean) {
            return (double)( ((Boolean)obj).booleanValue() ? 1 : 0 );
        }

        if (obj instanceof Integer) {
            return (double)( ((Integer)obj).intValue() );
        }

        if (obj instanceof Long) {
            return (double)( ((Long)obj).longValue() );
        }

        if (obj instanceof Double) {
            return ((Double)obj).doubleValue();
        }

        if (obj instanceof String) {
            return Utilities.stringToDouble(((String)obj), defValue);
        }

        if (obj instanceof java.util.Vector) {
            java.util.Vector vector = (java.util.Vector)obj;
            if (!vector.isEmpty()) {
                return objectToDouble(vector.elementAt(0), defValue);
            }
        }

        return defValue;
    }

    /**
     * convert object value to string
     */
    public static String objectToString(Object obj) {
        // Null becomes the empty string, not "null".
        if (obj == null) {
            return "";
        }

        // Booleans become "1" or "0" rather than "true" or "false".
        if (obj instanceof Boolean) {
            return ( ((Boolean)obj).booleanValue() ? "1" : "0" );
        }

        // A non-empty Vector yields its first element's text; an empty one falls through to the
        // Vector's own toString.
        if (obj instanceof java.util.Vector) {
            java.util.Vector vector = (java.util.Vector)obj;
            if (!vector.isEmpty()) {
                return objectToString(vector.elementAt(0));
            }
        }

        return obj.toString();
    }

    /**
     * number
     */
    public static int compare(double left, double right) {
        // With NaN on either side neither test holds, so the result is RESULT_LESS in both
        // argument orders; 0.0 and -0.0 compare as equal.
        if (left == right) {
            return RESULT_EQUAL;
        }
        if (left > right) {
            return RESULT_MORE;
        }
        return RESULT_LESS;
    }

    public static int compare(int left, int right) {
        // Direct comparison rather than subtraction cannot overflow, so Integer.MIN_VALUE against
        // 1 gives RESULT_LESS.
        if (left == right) {
            return RESULT_EQUAL;
        }
        if (left > right) {
            return RESULT_MORE;
        }
        return RESULT_LESS;
    }

    public static int compare(long left, long right) {
        if (left == right) {
            return RESULT_EQUAL;
        }
        if (left > right) {
            return RESULT_MORE;
        }
        return RESULT_LESS;
    }

    /**
     * boolean
     */
    public static int compare(boolean left, boolean right) {
        if (left == right) {
            return RESULT_EQUAL;
        }
        // Unequal booleans rank true above false.
        return ((left) ? RESULT_MORE : RESULT_LESS);
    }

}
