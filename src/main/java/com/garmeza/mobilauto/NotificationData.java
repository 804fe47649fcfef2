/*
 * Describes how one kind of event is signalled (sound type, volume, vibration and backlight) and
 * carries these settings to and from a MessageNode. parse reads child nodes by tag name, serialize
 * writes them under an "i" node, and the numeric setters clamp to the limits declared here. start
 * fires the backlight and vibration subject to the global flags held by NotificationDataList. Its
 * result, and stop, clear and isPlayerEqual, are fixed values in this class that subclasses such
 * as NotificationDataResource can override.
 */
package com.garmeza.mobilauto;

import com.codename1.media.Media;

public class NotificationData
{
  // Static fields
  
  // SoundType enumeration
  public class SoundType
  {
    /**
     * Values stored in soundType. NotificationDataList.parse makes a NotificationDataResource for
     * RESOURCE, drops TONE and SYSTEM, and uses this base class for any other value.
     */
    public static final int NONE = 0;
    public static final int TONE = 1;
    public static final int RESOURCE = 2;
    public static final int SYSTEM = 3;
    public static final int FILE = 4;
  }  
  
  // Limitation data
  public static final int VOLUME_MIN = 0;
  /**
   * Inclusive bounds applied by setVolume, setVibrationDuration and setBacklightDuration.
   */
  public static final int VOLUME_MAX = 100;
  public static final int VIBRATION_DURATION_MIN = 0;
  public static final int VIBRATION_DURATION_MAX = 30000;
  public static final int BACKLIGHT_DURATION_MIN = 0;
  public static final int BACKLIGHT_DURATION_MAX = 30000;
  
  // Id enumeration
  public class Id
  {
    /**
     * Event kinds. NotificationDataList keys its entries by these values and recreates any of
     * NEW_ORDER through CONNECTION that is missing after a parse.
     */
    public static final int NONE = 0;
    public static final int NEW_ORDER = 1;
    public static final int MANDATORY_ORDER = 2;
    public static final int CHANGE_STATUS = 3;
    public static final int CLOSED_STATUS = 4;
    public static final int MESSAGE = 5;
    public static final int CONNECTION = 6;
  }
  
  // Tags
  public static final String NOTIFICATION_DATA_SOUND_TYPE = "ndstp";
  public static final String NOTIFICATION_DATA_ID = "ndid";
  public static final String NOTIFICATION_DATA_SOUND_VOLUME = "ndsvl";
  public static final String NOTIFICATION_DATA_VIBRATOR_ENABLED = "ndvbe";
  public static final String NOTIFICATION_DATA_VIBRATOR_DURATION = "ndvbdr";
  public static final String NOTIFICATION_DATA_BACKLIGHT_ENABLED = "ndble";
  public static final String NOTIFICATION_DATA_BACKLIGHT_DURATION = "ndbldr";

  // Instance fields
  protected int id = Id.NONE;
  protected int soundType = SoundType.NONE;
  protected int volume = 0;
  protected boolean vibrationEnabled = false;
  protected int vibrationDuration = 0;
  protected boolean backlightEnabled = false;
  protected int backlightDuration = 0;
  
  public NotificationData()
  {
  }
  
  public NotificationData(int id)
  {
    super();
    this.id = id;
  }
  
  protected int getSoundType()
  {
    return soundType;
  }

  public int getId()
  {
    return id;
  }

  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setId(String id)
  {
    setId(Utilities.stringToInteger(id, Id.NONE));
  }

  public void setSoundType(int soundType)
  {
    this.soundType = soundType;
  }
  
  public void setSoundType(String soundType)
  {
    setSoundType(Utilities.stringToInteger(soundType, SoundType.NONE));
  }

  /**
   * This class matches no player, so NotificationDataList.getItemByPlayer never returns a plain
   * NotificationData.
   */
  protected boolean isPlayerEqual(Media player)
  {
    return false;
  }
  
  /**
   * With a null player, backlight and vibration fire whatever the settings flags say. With a
   * player, each also needs its own ENABLED_ bit. The backlight is skipped as well while a
   * permanent backlight above the minimum level is on. For example, settings 5 (ENABLED |
   * ENABLED_VIBRATION) with a player vibrates but leaves the backlight alone.
   */
  protected boolean start(NotificationPlayer player)
  {
    // Start backlight
    if (isBacklightEnabled())
    {
      // Check
      boolean enable = true;
      if (PlatformUtilities.isPermanentBacklightEnabled())
      {
        int level = Preferences.getInstance().getPermanentBacklightLevel();
        if (level > PlatformUtilities.PERMANENT_BACKLIGHT_LEVEL_MINIMUM)
        {
          enable = false;
        }
      }
      if (enable)
      {
        int flags = NotificationDataList.getInstance().getSettings();
        if ((player == null) || ((flags & NotificationDataList.ENABLED_BACKLIGHT) > 0))
        {
          // Start
          PlatformUtilities.backlight(backlightDuration);
        }
      }
    }
    
    // Start vibration
    if (isVibrationEnabled())
    {
      // Check
      int flags = NotificationDataList.getInstance().getSettings();
      if ((player == null) || ((flags & NotificationDataList.ENABLED_VIBRATION) > 0))
      {
        // Start
        PlatformUtilities.vibrate(vibrationDuration);
      }
    }
    
    // In this class the result is false whatever happened above.
    return false;
  }
  
  protected boolean stop()
  {
    return true;
  }
  
  public int getVolume()
  {
    return volume;
  }

  /**
   * Out-of-range values are clamped, not rejected: 150 stores 100 and -5 stores 0.
   */
  public void setVolume(int volume)
  {
    if (volume < VOLUME_MIN)
    {
      this.volume = VOLUME_MIN;
    }
    else if (volume > VOLUME_MAX)
    {
      this.volume = VOLUME_MAX;
    }
    else
    {
      this.volume = volume;
    }
  }
  
  public void setVolume(String volume)
  {
    // Text that cannot be converted falls back to 0 before clamping.
    setVolume(Utilities.stringToInteger(volume, 0));
  }

  public boolean isVibrationEnabled()
  {
    return vibrationEnabled;
  }

  public void setVibrationEnabled(boolean vibrationEnabled)
  {
    this.vibrationEnabled = vibrationEnabled;
  }
  
  public void setVibrationEnabled(String vibrationEnabled)
  {
    setVibrationEnabled(Utilities.stringToBoolean(vibrationEnabled, false));
  }

  public int getVibrationDuration()
  {
    return vibrationDuration;
  }

  public void setVibrationDuration(int vibrationDuration)
  {
    if (vibrationDuration < VIBRATION_DURATION_MIN)
    {
      this.vibrationDuration = VIBRATION_DURATION_MIN;
    }
    else if (vibrationDuration > VIBRATION_DURATION_MAX)
    {
      this.vibrationDuration = VIBRATION_DURATION_MAX;
    }
    else
    {
      this.vibrationDuration = vibrationDuration;
    }
  }
  
  public void setVibrationDuration(String vibrationDuration)
  {
    setVibrationDuration(Utilities.stringToInteger(vibrationDuration, 0));
  }

  public boolean isBacklightEnabled()
  {
    return backlightEnabled;
  }

  public void setBacklightEnabled(boolean backlightEnabled)
  {
    this.backlightEnabled = backlightEnabled;
  }
  
  public void setBacklightEnabled(String backlightEnabled)
  {
    setBacklightEnabled(Utilities.stringToBoolean(backlightEnabled, false));
  }

  public int getBacklightDuration()
  {
    return backlightDuration;
  }

  public void setBacklightDuration(int backlightDuration)
  {
    if (backlightDuration < BACKLIGHT_DURATION_MIN)
    {
      this.backlightDuration = BACKLIGHT_DURATION_MIN;
    }
    else if (backlightDuration > BACKLIGHT_DURATION_MAX)
    {
      this.backlightDuration = BACKLIGHT_DURATION_MAX;
    }
    else
    {
      this.backlightDuration = backlightDuration;
    }
  }
  
  public void setBacklightDuration(String backlightDuration)
  {
    setBacklightDuration(Utilities.stringToInteger(backlightDuration, 0));
  }
  
  /**
   * Does nothing here, so parse leaves any field whose tag is absent from the node at its current
   * value.
   */
  protected void clear()
  {
  }
  
  public boolean parse(MessageNode data)
  {
    clear();
    
    if (data == null)
    {
      return false;
    }
    
    // Unknown tags are ignored. A repeated tag overwrites the earlier one because the children are
    // read in order.
    for (int count = data.getChildCount(), i = 0; i < count; i++)
    {
      MessageNode node = data.getChild(i);
      if (node == null)
      {
        continue;
      }
      
      String name = node.getName().trim().toLowerCase();
      
      // Sound
      if (Comparator.compare(name, NOTIFICATION_DATA_SOUND_TYPE) == Comparator.RESULT_EQUAL)
      {
        setSoundType(node.getText());
      }
      
      // Id
      else if (Comparator.compare(name, NOTIFICATION_DATA_ID) == Comparator.RESULT_EQUAL)
      {
        setId(node.getText());
      }
      
      // Volume
      else if (Comparator.compare(name, NOTIFICATION_DATA_SOUND_VOLUME) == Comparator.RESULT_EQUAL)
      {
        setVolume(node.getText());
      }
      
      // Vibration
      else if (Comparator.compare(name, NOTIFICATION_DATA_VIBRATOR_ENABLED) == Comparator.RESULT_EQUAL)
      {
        setVibrationEnabled(node.getText());
      }
      else if (Comparator.compare(name, NOTIFICATION_DATA_VIBRATOR_DURATION) == Comparator.RESULT_EQUAL)
      {
        setVibrationDuration(node.getText());
      }
      
      // Flash
      else if ((Comparator.compare(name, NOTIFICATION_DATA_BACKLIGHT_ENABLED) == Comparator.RESULT_EQUAL)
          || (Comparator.compare(name, "ndfle") == Comparator.RESULT_EQUAL))
      {
        setBacklightEnabled(node.getText());
      }
      else if ((Comparator.compare(name, NOTIFICATION_DATA_BACKLIGHT_DURATION) == Comparator.RESULT_EQUAL)
          || (Comparator.compare(name, "ndfldr") == Comparator.RESULT_EQUAL))
      {
        setBacklightDuration(node.getText());
      }
    }
    
    // Any non-null node counts as parsed, even one with no recognized children.
    return true;
  }
  
  public MessageNode serialize()
  {
    MessageNode notification = new MessageNode();
    
    // "i" is the element name that NotificationDataList.serialize collects under its "e" node.
    notification.setName("i");
    
    // Sound
    notification.addChild(NOTIFICATION_DATA_SOUND_TYPE, Integer.toString(getSoundType()));
    
    // Id
    notification.addChild(NOTIFICATION_DATA_ID, Integer.toString(getId()));
    
    // Volume
    notification.addChild(NOTIFICATION_DATA_SOUND_VOLUME, Integer.toString(getVolume()));
    
    // Vibration
    notification.addChild(NOTIFICATION_DATA_VIBRATOR_ENABLED, Integer.toString(isVibrationEnabled() ? 1 : 0));
    notification.addChild(NOTIFICATION_DATA_VIBRATOR_DURATION, Integer.toString(getVibrationDuration()));
    
    // Backlight
    notification.addChild(NOTIFICATION_DATA_BACKLIGHT_ENABLED, Integer.toString(isBacklightEnabled() ? 1 : 0));
    notification.addChild(NOTIFICATION_DATA_BACKLIGHT_DURATION, Integer.toString(getBacklightDuration()));
    
    return notification;
  }

}
