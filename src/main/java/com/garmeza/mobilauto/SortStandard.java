/*
 * Orders two records by the raw value of one named field, and saves and restores that setting as a
 * message node. sort fetches the field from each object and hands both values to
 * Comparator.compare, without applying the stored direction. getDirection can report ascending and
 * descending swapped for display when invertVisual is set, while serialize and parse keep the
 * stored value. SortList builds its default sort from this class and recreates it when it meets
 * the short node name.
 */
package com.garmeza.mobilauto;

public class SortStandard implements ISort
{
   /**
    * Short node name written by serialize and accepted by parse and by SortList.parse.
    */
   public static final String CLASS_NAME = "sstd";
   public static final String SORT_DATA_STANDARD_FIELD_NAME = "sortstdfldname";
   public static final String SORT_DATA_STANDARD_DIRECTION = "sortstddir";
   public static final String SORT_DATA_STANDARD_INVERT_VISUAL = "sortstdinvvis";
   
   protected String fieldName = null;
   protected int direction = -1;
   protected boolean invertVisual = false;
   
   public SortStandard()
   {
      
   }

   public SortStandard(SortStandard sort)
   {
      set(sort);
   }

   /**
    * A null source resets through clear; otherwise each property is copied through its setter, and
    * a missing field name becomes an empty string.
    */
   public void set(SortStandard sort)
   {
      if (sort == null)
      {
         clear();
         return;
      }
      setFieldName(sort.getFieldName());
      setDirection(sort.getDirection());
      setInvertVisual(sort.isInvertVisual());
   }
   
   public void clear()
   {
      fieldName = null;
      direction = -1;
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
      
      // The field values go to Comparator.compare as returned, with no conversion or masking.
      Object value0 = object0.getField(fieldName);
      Object value1 = object1.getField(fieldName);
      return Comparator.compare(value0, value1);
   }

   @Override
   public String getFieldName()
   {
      // A null or empty name is reported as an empty string, so serialize never writes null.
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
      // The swap applies only to a visual request with invertVisual set. A stored DESCENDING reads
      // as ASCENDING for display, while -1 stays -1.
      if (visual && isInvertVisual())
      {
         if (direction == ISort.Direction.DESCENDING)
            return ISort.Direction.ASCENDING;
         else if (direction == ISort.Direction.ASCENDING)
            return ISort.Direction.DESCENDING;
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

   @Override
   public MessageNode serialize()
   {
      MessageNode node = new MessageNode();
      node.setName(CLASS_NAME);
      node.addChild(SORT_DATA_STANDARD_FIELD_NAME, getFieldName());
      // The stored direction is written, not the visual one, so display inversion never changes
      // the saved value.
      node.addChild(SORT_DATA_STANDARD_DIRECTION, Integer.toString(getDirection()));
      node.addChild(SORT_DATA_STANDARD_INVERT_VISUAL, Integer.toString((isInvertVisual() ? 1 : 0)));
      return node;
   }

   @Override
   public boolean parse(MessageNode node)
   {
      // Clearing happens first, so a rejected or null node still leaves field name and direction
      // reset.
      clear();
      if (node == null)
         return false;
      // Either the short name or this class's fully qualified name is accepted, matching both ways
      // SortList can create this type.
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
         // Trimming and lowercasing against lowercase keys makes key matching case-insensitive;
         // unrecognised children are skipped.
         strName = child.getName().trim().toLowerCase();
         if (Comparator.compare(strName, SORT_DATA_STANDARD_FIELD_NAME) == Comparator.RESULT_EQUAL)
            setFieldName(child.getText());
         else if (Comparator.compare(strName, SORT_DATA_STANDARD_DIRECTION) == Comparator.RESULT_EQUAL)
            setDirection(child.getText());
         else if (Comparator.compare(strName, SORT_DATA_STANDARD_INVERT_VISUAL) == Comparator.RESULT_EQUAL)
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
