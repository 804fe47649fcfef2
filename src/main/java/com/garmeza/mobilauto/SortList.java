/*
 * Holds the ordered sort criteria for a list, with enabled and visible flags, and converts them to
 * and from a message node tree. The shared default instance starts with one standard descending
 * sort on the field ordt. set copies another list, duplicating its SortStandard and SortBitMask
 * entries. parse rebuilds the entries from an e child, creating known types by short name and
 * other types by class name, and each entry parses its own node. When a copy or a parse leaves the
 * list empty, enabled is forced to false.
 */
package com.garmeza.mobilauto;

import java.util.Vector;

public class SortList 
{
   public static final String SORT_LIST_ENABLED = "sortlistenb";
   public static final String SORT_LIST_VISIBLE = "sortlistvis";
    
   protected static SortList instance = null;
   /**
    * Null until the first addItem; readers go through isEmpty or getCount, which treat null as
    * empty.
    */
   protected Vector<ISort> vector = null;
   protected boolean enabled = true;
   protected boolean visible = true;
   
   public SortList()
   {
      vector = null;
      
      SortStandard sort = new SortStandard();
      sort.setFieldName("ordt");
      sort.setDirection(ISort.Direction.DESCENDING);
      addItem(sort);
   }

   public SortList(SortList list)
   {
      vector = null;
      set(list);
   }

   /**
    * The first call builds the default list; later calls return the same object, which
    * SettingsForm checks for visibility and passes to the sort order form.
    */
   public static SortList getInstance()
   {
      if (instance == null)
         instance = new SortList();
      return instance;
   }
   
   public void set(SortList list)
   {
      // Entries are cleared, and then enabled and visible are overwritten from the source.
      clear();
      if (list == null)
         return;
      setEnabled(list.isEnabled());
      setVisible(list.isVisible());
      // An empty source is copied as disabled even if its own flag was on.
      if (list.isEmpty())
         setEnabled(false);
      else
      {
         ISort sort;
         int count = list.getCount();
         for (int i = 0; i < count; i++)
         {
            sort = list.getItem(i);
            if (sort == null)
               continue;
            // Each entry is copied into a new object, so later edits here do not touch the
            // source's sorts. Entries of any other ISort type are dropped.
            if (sort instanceof SortBitMask)
            {
               addItem(new SortBitMask((SortBitMask)sort));
            }
            else if (sort instanceof SortStandard)
            {
               addItem(new SortStandard((SortStandard)sort));
            }
         }
         // If every entry was dropped, the copy ends up disabled.
         if (isEmpty())
            setEnabled(false);
      }
   }
   
   public void clear()
   {
      if (vector != null)
         vector.removeAllElements();
   }
   
   public boolean isEmpty()
   {
      return (vector == null || vector.isEmpty());
   }
   
   public int getCount()
   {
      if (isEmpty())
         return 0;
      return vector.size();
   }

   /**
    * Creates the backing vector on first use, so a list that never receives an item allocates
    * none.
    */
   private Vector<ISort> insureVector()
   {
      if (vector == null)
         vector = new Vector<ISort>();
      return vector;
   }
   
   public ISort getItem(int index)
   {
      int count;
      if (!isEmpty())
      {
         count = getCount();
         if (count > 0)
         { 
            // Out-of-range indexes, including any index on an empty list, return null rather than
            // throwing.
            if ((index >= 0) && (index < count))
               return vector.elementAt(index);
         }
      }
      return null;
   }

   public boolean addItem(ISort sort)
   {
      // Null is rejected with false. An entry already present by equals is not added again, but
      // the call still reports true.
      if (sort == null)
         return false;
      if (insureVector().contains(sort))
         return true;
      insureVector().addElement(sort);
      return true;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public void setEnabled(String strEnabled)
   {
      setEnabled(Utilities.stringToBoolean(strEnabled, false));
   }

   /**
    * Produces one line per entry, joined by CRLF; two entries give the first text, CRLF, then the
    * second. An empty, disabled or hidden list yields an empty string.
    */
   public String toString()
   {
      String strResult = "";
      if (isEmpty())
         return strResult;
      if (!isEnabled())
         return strResult;
      if (!isVisible())
         return strResult;
      int count = getCount();
      ISort sort;
      for(int i = 0; i < count; i++)
      {
         sort = getItem(i);
         if(sort == null)
            continue;
         // The first non-empty text starts the result without a leading separator.
         if(Utilities.isStringEmpty(strResult, false))
            strResult = sort.toString();
         else
            strResult += "\r\n" + sort.toString();
      }
      if(Utilities.isStringEmpty(strResult, false))
         strResult = "";
      return strResult;
   }
   
   /**
    * Flags are written as 1 or 0, and each entry's own node goes under an e child in list order,
    * the layout parse reads back.
    */
   public MessageNode serialize()
   {
      MessageNode node = new MessageNode();
      node.setName("sort");
      node.addChild(SORT_LIST_ENABLED, Integer.toString((isEnabled()?1:0)));
      node.addChild(SORT_LIST_VISIBLE, Integer.toString((isVisible()?1:0)));
      MessageNode listNode = new MessageNode();
      listNode.setName("e");
      ISort sort;
      int count = getCount();
      for(int i = 0; i < count; i++)
      {
         sort = getItem(i);
         if(sort == null)
            continue;
         listNode.addChild(sort.serialize());
      }
      node.addChild(listNode);
      return node;
   }
   
   public boolean parse(MessageNode node)
   {
      // Only the entries are cleared; enabled and visible keep their previous values unless the
      // node carries them.
      clear();
      if(node == null)
         return false;
      // Only a node named exactly sort, after trimming, is accepted.
      if(Comparator.compare(node.getName().trim(), "sort") != Comparator.RESULT_EQUAL)
         return false;
      
      MessageNode child;
      MessageNode grandChild;
      String strName;
      String strGrandChildName;
      ISort sort;
      Object object;
      int grandChildCount;
      int count = node.getChildCount();
      for(int i = 0; i < count; i++)
      {
         child = node.getChild(i);
         if(child == null)
            continue;
         // Names here are compared as given, without the trimming and lowercasing that the entry
         // parsers apply to their own children.
         strName = child.getName();
         if(Utilities.isStringEmpty(strName, false))
            continue;
         if(Comparator.compare(strName, SORT_LIST_ENABLED) == Comparator.RESULT_EQUAL)
            setEnabled(child.getText());
         else if(Comparator.compare(strName, SORT_LIST_VISIBLE) == Comparator.RESULT_EQUAL)
            setVisible(child.getText());
         else if (Comparator.compare(strName, "e") == Comparator.RESULT_EQUAL)
         {
            grandChildCount = child.getChildCount();
            for(int j = 0; j < grandChildCount; j++)
            {
               grandChild = child.getChild(j);
               if(grandChild == null)
                  continue;
               strGrandChildName = grandChild.getName();
               if(Utilities.isStringEmpty(strGrandChildName, false))
                  continue;
               sort = null;
               // The two built-in types are created directly from their short names.
               if (Comparator.compare(strGrandChildName, SortStandard.CLASS_NAME) == Comparator.RESULT_EQUAL)
                  sort = new SortStandard();
               else if(Comparator.compare(strGrandChildName, SortBitMask.CLASS_NAME) == Comparator.RESULT_EQUAL)
                  sort = new SortBitMask();
               else
               {
                  // Unknown node names are treated as fully qualified sort class names
                  object = null;
                  try 
                  {
                     // The class is loaded without running its static initialisers and is
                     // instantiated only if it implements ISort, which needs an accessible
                     // no-argument constructor. Any failure prints a stack trace and skips that
                     // entry.
                     Class<?> sortClass = Class.forName(strGrandChildName, false, SortList.class.getClassLoader());
                     if (ISort.class.isAssignableFrom(sortClass))
                        object = sortClass.newInstance();
                  } 
                  catch (InstantiationException e) 
                  {
                     e.printStackTrace();
                  } 
                  catch (IllegalAccessException e) 
                  {
                     e.printStackTrace();
                  } 
                  catch (ClassNotFoundException e) 
                  {
                     e.printStackTrace();
                  } 
                  catch(Exception ex)
                  {
                     ex.printStackTrace();
                  }
                  if(object == null)
                     continue;
                  if(!(object instanceof ISort))
                     continue;
                  sort = (ISort)object;
               }
               if (sort != null)
               {
                  // An entry is kept only if it accepts its node; a rejected one is discarded.
                  if (sort.parse(grandChild))
                     addItem(sort);
               }
            }
         }
      }
      // Returns true even when nothing was read, leaving an empty list disabled.
      if(isEmpty())
         setEnabled(false);
      return true;
   }

   public boolean isVisible()
   {
      return visible;
   }

   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   public void setVisible(String strVisible)
   {
      setVisible(Utilities.stringToBoolean(strVisible, false));
   }

}
