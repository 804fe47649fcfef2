/*
 * Orders two records by an integer field after masking it, so only the chosen bits decide the
 * comparison, and saves and restores that setting as a message node. sort reads the named field
 * from each object, converts it to an int with 0 as the fallback, ANDs both values with the mask
 * and compares the results. The stored direction is not applied in sort. getDirection can report
 * the direction flipped for display, while serialize and parse keep the unflipped value.
 */
package com.garmeza.mobilauto;

public class SortBitMask implements ISort
{
   /**
    * Short node name written by serialize and accepted by parse and by SortList.parse.
    */
   public static final String CLASS_NAME = "sbm";
   public static final String SORT_DATA_BITMASK_FIELD_NAME = "sortbitfldname";
   public static final String SORT_DATA_BITMASK_DIRECTION = "sortbitdir";
   public static final String SORT_DATA_BITMASK_MASK = "sortbitmask";
   public static final String SORT_DATA_BITMASK_INVERT_VISUAL = "sortbitinvvis";
   
   /**
    * Unset state is a null field name, direction -1 and mask 0.
    */
   protected String fieldName = null;
   protected int direction = -1;
   protected int bitMask = 0;
   protected boolean invertVisual = false;
   
   public SortBitMask()
   {
   }
   
   public SortBitMask(SortBitMask sort)
   {
      set(sort);
   }
   
   /**
    * A null source resets through clear. When the source has no field name, the copy gets an empty
    * string from getFieldName, which sort treats the same as null.
    */
   public void set(SortBitMask sort)
   {
      if (sort == null)
      {
         clear();
         return;
      }
      setFieldName(sort.getFieldName());
      setDirection(sort.getDirection());
      setBitMask(sort.getBitMask());
      setInvertVisual(sort.isInvertVisual());
   }

   public void clear()
   {
      fieldName = null;
      direction = -1;
      bitMask = 0;
   }

   @Override
   public int sort(IComparable object0, IComparable object1)
   {
      // Result codes follow Comparator: 1 = equal, 2 = second greater, 4 = first greater
      if(object0 == null)
      {
         // Nulls order before non-null objects, and two nulls compare equal.
         if(object1 == null)
            return Comparator.RESULT_EQUAL;
         return Comparator.RESULT_LESS;
      }
      if(object1 == null)
         return Comparator.RESULT_MORE;
      
      // Without a field name, every pair compares equal.
      if(Utilities.isStringEmpty(fieldName, false))
         return Comparator.RESULT_EQUAL;
      
      int value0 = Comparator.objectToInteger(object0.getField(fieldName), 0);
      int value1 = Comparator.objectToInteger(object1.getField(fieldName), 0);
      // With mask 4, values 6 and 3 become 4 and 0, so the first is greater; values 6 and 5 both
      // become 4 and compare equal. A mask of 0 makes every pair equal.
      value0 = value0 & bitMask;
      value1 = value1 & bitMask;
      return Comparator.compare(value0, value1);
   }

   @Override
   public String getFieldName()
   {
      // A null or empty name is reported as an empty string, so serialize writes an empty value
      // rather than null.
      if (Utilities.isStringEmpty(fieldName, false))
         return "";
      return fieldName;
   }

   @Override
   public void setFieldName(String fieldName)
   {
      this.fieldName = fieldName;
   }

   public int getDirection()
   {
      return getDirection(false);
   }

   @Override
   public int getDirection(boolean visual)
   {
      // Only a visual request with invertVisual set swaps ascending and descending. Any other
      // value, such as the unset -1, passes through unchanged.
      if (visual)
      {
         if (isInvertVisual())
         {
            if (direction == ISort.Direction.DESCENDING)
               return ISort.Direction.ASCENDING;
            else if (direction == ISort.Direction.ASCENDING)
               return ISort.Direction.DESCENDING;
         }
      }
      return direction;
   }

   @Override
   public void setDirection(int direction)
   {
      this.direction = direction;
   }

   public void setDirection(String strDirection)
   {
      // Text that does not parse as a number falls back to -1, the unset direction.
      setDirection(Utilities.stringToInteger(strDirection, -1));
   }

   public int getBitMask()
   {
      return bitMask;
   }

   public void setBitMask(int bitMask)
   {
      this.bitMask = bitMask;
   }

   public void setBitMask(String strBitMask)
   {
      // Text that does not parse falls back to 0, a mask under which all values compare equal.
      setBitMask(Utilities.stringToInteger(strBitMask, 0));
   }

   @Override
   public MessageNode serialize()
   {
      MessageNode node = new MessageNode();
      node.setName(CLASS_NAME);
      node.addChild(SORT_DATA_BITMASK_FIELD_NAME, getFieldName());
      // The stored direction is written, not the visual one, so the display inversion never
      // changes the saved value.
      node.addChild(SORT_DATA_BITMASK_DIRECTION, Integer.toString(getDirection()));
      node.addChild(SORT_DATA_BITMASK_MASK, Integer.toString(getBitMask()));
      node.addChild(SORT_DATA_BITMASK_INVERT_VISUAL, Integer.toString((isInvertVisual() ? 1 : 0)));
      return node;
   }

   @Override
   public boolean parse(MessageNode node)
   {
      // Clearing happens first, so a rejected or null node still leaves field name, direction and
      // mask reset.
      clear();
      if (node == null)
         return false;
      // Either the short name or this class's fully qualified name is accepted; the latter is the
      // name SortList uses when it loads a sort by class.
      if ((Comparator.compare(node.getName().trim(), CLASS_NAME) != Comparator.RESULT_EQUAL) &&
          (Comparator.compare(node.getName().trim(), getClass().getName()) != Comparator.RESULT_EQUAL))
         return false;
      MessageNode child;
      String strName;
      int count = node.getChildCount();
      for (int i = 0; i < count; i++)
      {
         child = node.getChild(i);
         if (child == null)
            continue;
         // Child names are trimmed and lowercased, and the key constants are lowercase, so keys
         // match regardless of case. Unrecognised children are skipped.
         strName = child.getName().trim().toLowerCase();
         if (Comparator.compare(strName, SORT_DATA_BITMASK_FIELD_NAME) == Comparator.RESULT_EQUAL)
            setFieldName(child.getText());
         else if (Comparator.compare(strName, SORT_DATA_BITMASK_DIRECTION) == Comparator.RESULT_EQUAL)
            setDirection(child.getText());
         else if (Comparator.compare(strName, SORT_DATA_BITMASK_MASK) == Comparator.RESULT_EQUAL)
            setBitMask(child.getText());
         else if (Comparator.compare(strName, SORT_DATA_BITMASK_INVERT_VISUAL) == Comparator.RESULT_EQUAL)
            setInvertVisual(child.getText());
      }
      // Returns true even when no child matched, which leaves an unset sort.
      return true;
   }

   public boolean isInvertVisual()
   {
      return invertVisual;
   }

   public void setInvertVisual(boolean invertVisual)
   {
      this.invertVisual = invertVisual;
   }

   public void setInvertVisual(String strInvertVisual)
   {
      setInvertVisual(Utilities.stringToBoolean(strInvertVisual, false));
   }
}
