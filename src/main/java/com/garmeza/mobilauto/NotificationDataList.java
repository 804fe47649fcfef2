/*
 * Keeps the app-wide table of NotificationData entries keyed by event id, together with the global
 * bit flags that NotificationData.start checks. getInstance creates the singleton with a
 * NotificationDataResource for each of the six standard ids. parse rebuilds the table from an "e"
 * node and serialize writes it back with one "i" child per entry. After a successful parse every
 * standard id is present again, with a default resource entry filling any gap.
 */
package com.garmeza.mobilauto;

import com.codename1.media.Media;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NotificationDataList
{
  // Settings flags
  public static final int ENABLED = 1;
  public static final int ENABLED_SOUND = 2;
  public static final int ENABLED_VIBRATION = 4;
  public static final int ENABLED_BACKLIGHT = 8;
  
  // Presets
  public static final int SETTINGS_STANDARD = ENABLED | ENABLED_SOUND
      | ENABLED_VIBRATION | ENABLED_BACKLIGHT;
  
  protected static NotificationDataList instance = null;

  protected int settings = SETTINGS_STANDARD;
  
  protected Hashtable<Integer, NotificationData> hashtable = null;
  
  public NotificationDataList()
  {
    super();
    hashtable = new Hashtable<Integer, NotificationData>();
    
    addItem(new NotificationDataResource(NotificationData.Id.NEW_ORDER));
    addItem(new NotificationDataResource(NotificationData.Id.MANDATORY_ORDER));
    addItem(new NotificationDataResource(NotificationData.Id.CHANGE_STATUS));
    addItem(new NotificationDataResource(NotificationData.Id.CLOSED_STATUS));
    addItem(new NotificationDataResource(NotificationData.Id.MESSAGE));
    addItem(new NotificationDataResource(NotificationData.Id.CONNECTION));
  }
  
  public NotificationData getItem(int id)
  {
    Integer key = new Integer(id);
    Object item = hashtable.get(key);
    if (item != null)
    {
      return (NotificationData)item;
    }
    return null;
  }
  
  public NotificationData addItem(NotificationData notificationData)
  {
    if (notificationData == null)
    {
      return null;
    }
    
    return addItem(notificationData.getId(), notificationData);
  }
  
  public NotificationData addItem(int key, NotificationData notificationData)
  {
    if (notificationData == null)
    {
      return null;
    }

    // A non-positive key falls back to the item's own id, and an existing entry under the same key
    // is replaced. If the put throws, null is returned.
    if (!Utilities.isIntegerPositive(key))
    {
      key = notificationData.getId();
    }
    
    Integer k = new Integer(key);
    try
    {
      hashtable.put(k, notificationData);
    }
    catch (Exception e)
    {
      notificationData = null;
    }
    
    return notificationData;
  }
  
  public NotificationData removeItem(int id)
  {
    Integer key = new Integer(id);
    Object item = hashtable.remove(key);
    if (item != null)
    {
      return (NotificationData)item;
    }
    return null;
  }
  
  public void clear()
  {
    hashtable.clear();
  }
  
  public boolean isEmpty()
  {
    return hashtable.isEmpty();
  }
  
  public int getCount()
  {
    return hashtable.size();
  }
  
  public NotificationData getItemByPlayer(Media player)
  {
    // Hashtable enumeration order is unspecified, so when several entries match, which one is
    // returned is not fixed.
    Enumeration<NotificationData> enPlayers = hashtable.elements();
    while (enPlayers.hasMoreElements())
    {
      NotificationData item = enPlayers.nextElement();
      if (item == null)
      {
        continue;
      }
      if (item.isPlayerEqual(player))
      {
        return item;
      }
    }
    
    return null;
  }
  
  public static NotificationDataList getInstance()
  {
    if (instance == null)
    {
      instance = new NotificationDataList();
    }

    return instance;
  }
  
  public MessageNode serialize()
  {
    MessageNode notifications = new MessageNode();
    
    notifications.setName("e");

    if (hashtable != null)
    {
      // Entries come out in Hashtable order, not sorted by id.
      Enumeration<NotificationData> enNotificationData = hashtable.elements();
      while (enNotificationData.hasMoreElements())
      {
        NotificationData notificationData = enNotificationData.nextElement();
        if (notificationData == null)
        {
          continue;
        }
        
        MessageNode notification = notificationData.serialize();
        notifications.addChild(notification);
      }
    }
    
    return notifications;
  }
  
  public boolean parse(MessageNode data)
  {
    // The table is emptied before any check, so a null or wrongly named node leaves it empty and
    // returns false.
    clear();

    if (data == null)
    {
      return false;
    }

    // General
    String name = data.getName().trim();
    if (Comparator.compare(name, "e") != Comparator.RESULT_EQUAL)
    {
      return false;
    }
    
    // Items
    for (int count = data.getChildCount(), i = 0; i < count; i++)
    {
      MessageNode node = data.getChild(i);
      if (node == null)
      {
        continue;
      }
      
      name = node.getName();
      name = name.trim();
      if (Utilities.isStringEmpty(name, false))
      {
        continue;
      }
      
      NotificationData item = null;
      
      // The item's class depends on its sound type, so an auxiliary
      // instance is parsed first to read the sound type and the id
      NotificationData itemTemp = new NotificationData();
      if (!itemTemp.parse(node))
      {
        continue;
      }
      
      // Detect, create and init the instance
      int soundType = itemTemp.getSoundType();
      // TONE and SYSTEM map to no class here, so such entries are dropped. RESOURCE gets a
      // NotificationDataResource, and every other value, NONE included, gets a plain
      // NotificationData.
      switch (soundType)
      {
        case NotificationData.SoundType.TONE:
          break;
        case NotificationData.SoundType.RESOURCE:
          item = new NotificationDataResource();
          break;
        case NotificationData.SoundType.SYSTEM:
          break;
        default:
        {
          item = new NotificationData();
          break;
        }
      }

      // Set the identifier to new item's field
      if (item != null)
      {
        item.setId(itemTemp.getId());
      }
      
      // Parse new item 
      if ((item != null) && (item.parse(node)))
      {
        // An entry whose id was already read replaces the earlier one, since addItem keys by id.
        addItem(item);
      }
    }
    
    // Check for Standard Items
    Vector<Integer> ids = new Vector<Integer>();
    ids.addElement(new Integer(NotificationData.Id.NEW_ORDER));
    ids.addElement(new Integer(NotificationData.Id.MANDATORY_ORDER));
    ids.addElement(new Integer(NotificationData.Id.CHANGE_STATUS));
    ids.addElement(new Integer(NotificationData.Id.CLOSED_STATUS));
    ids.addElement(new Integer(NotificationData.Id.MESSAGE));
    ids.addElement(new Integer(NotificationData.Id.CONNECTION));
    Enumeration<Integer> enIds = ids.elements();
    while (enIds.hasMoreElements())
    {
      int id = enIds.nextElement().intValue();
      if (getItem(id) != null)
      {
        continue;
      }
      addItem(new NotificationDataResource(id));
    }
    
    return true;
  }
  
  public int getSettings()
  {
    return settings;
  }

  public void setSettings(int settings)
  {
    // Negative values fall back to SETTINGS_STANDARD, and others are stored as given, so 6 turns
    // on sound and vibration without the ENABLED bit.
    if (settings < 0)
    {
      settings = SETTINGS_STANDARD;
    }
    this.settings = settings;
  }
  
  public void setSettings(String settings)
  {
    // Text that cannot be converted gives SETTINGS_STANDARD rather than 0.
    setSettings(Utilities.stringToInteger(settings, SETTINGS_STANDARD));
  }
}
