/*
 * Extends the Android implementation so that dialling, and opening http or https links, first pass
 * a runtime permission check. The string passed with each permission is the reason given for the
 * request.
 */
package com.garmeza.mobilauto;

import com.codename1.impl.android.AndroidImplementation;

public class MobilAutoImplementation extends AndroidImplementation
{  
  public MobilAutoImplementation()
  {
    super();
  }
  
  @Override
  public boolean canDial()
  {
    return checkForPermission("android.permission.CALL_PHONE"
        , "This is required to make a call");
  }

  @Override
  public Boolean canExecute(String url)
  {
    // A URL the base implementation refuses stays refused, and schemes other than http and https
    // need no further check.
    Boolean can = super.canExecute(url);
    if (!can)
    {
      return false;
    }
    
    // Need to open http page?
    String u = url.toLowerCase();
    if ((u.startsWith("http:")) || (u.startsWith("https:")))
    {
      if (checkForPermission("android.permission.INTERNET"
          , "This is required to open URL"))
      {
        // Have permissions
        return true;
      }
      else
      {
        return false;
      }
    }

    return true;
  }
}
