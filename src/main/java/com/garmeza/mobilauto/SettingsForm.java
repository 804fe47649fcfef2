/*
 * Builds the settings screen as a vertical list of buttons, each opening another form, a dialog or
 * a platform action. The form is a lazily created singleton: its constructor sets the title,
 * layout and soft buttons once, while show rebuilds the button list on every display. Rebuilding
 * re-checks login state, sort list visibility, platform, available themes, locale count and API
 * level each time. Buttons are created on first need and kept in fields, and actionPerformed finds
 * the pressed one by comparing the event source by reference against those fields.
 */
package com.garmeza.mobilauto;

import android.os.Build;

import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

public class SettingsForm extends FormImplementation implements ActionListener
{
   /**
    * Each button field stays null until show first needs it; the same object is then re-added on
    * later displays, so its listener is registered only once.
    */
   protected DefaultButton buttonSort = null;
   protected DefaultButton buttonCleanMemory = null;
   protected DefaultButton buttonNotification = null;
   protected DefaultButton buttonInterface = null;
   protected DefaultButton buttonFont = null;
   protected DefaultButton buttonUpdate = null;
   protected DefaultButton buttonTheme = null;
   protected DefaultButton buttonLocaleList = null;
   protected DefaultButton buttonNavigator = null;
   protected DefaultButton buttonBatteryOptimization = null;
   protected DefaultButton buttonHelp = null;
   /**
    * Shared form returned by getInstance; null until the first call.
    */
   protected static SettingsForm instance = null;

   public SettingsForm()
   {
      setTitle(Application.getInstance().localization_getValue("SETTINGS_FORM_TITLE"));
      setLayout(new BoxLayout(BoxLayout.Y_AXIS));
      // Soft buttons are rebuilt between the begin and end calls. They are added only when a
      // button bar exists, and their ids 1 and -1 are the values softButtonClicked switches
      // on.
      updateSoftButtonBegin();
      removeAllSoftButtons();
      if (InterfaceUtilities.hasButtonBar())
      {
         addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
         addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
      }
      updateSoftButtonEnd();
   }
   
   /**
    * The first call builds the form, and with it the title and soft buttons; later calls return
    * that same object.
    */
   public static SettingsForm getInstance()
   {
      if (instance == null)
         instance = new SettingsForm();
      return instance;
   }

   @Override
   public void actionPerformed(ActionEvent ev)
   {
      // An event with no event object or no source is ignored.
      if (ev == null)
         return;
      Object objSource = ev.getSource();
      if (objSource == null)
         return;
      // Matching is by identity against the cached buttons. A source that is none of them, such as
      // a focused component forwarded by the OK soft button, does nothing.
      if (objSource == buttonNotification)
         NotificationListForm.getInstance().show();
      else if (objSource == buttonSort)
         OrderSortListForm.getInstance().show(SortList.getInstance(), this);
      else if (objSource == buttonFont)
         FontForm.getInstance().show();
      else if (objSource == buttonInterface)
         InterfaceForm.getInstance().show();
      else if (objSource == buttonCleanMemory)
         DialogForm.showMemoryCleanDialog(null, false);
      else if ((objSource == buttonUpdate))
         DialogForm.showUpdateDialog(null, false);
      else if (objSource == buttonTheme)
         ThemeForm.getInstance().show();
      else if (objSource == buttonLocaleList)
         LocaleForm.getInstance().show();
      else if (objSource == buttonNavigator)
         PlatformUtilities.selectNavigatorApplication();
      else if (objSource == buttonBatteryOptimization)
      {
         // Without a current activity the press is dropped. Otherwise the check is posted to the
         // Android UI thread through runOnUiThread instead of running on the thread that delivered
         // the event.
         final MainActivity activity = MainActivity.getInstance();
         if (activity != null) 
         {
            activity.runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  activity.checkIgnoreBatteryOptimization(true);
               }
            });
         }
      }
      else if (objSource == buttonHelp)
         HelpForm.getInstance().show();
   }

   @Override
   protected void softButtonClicked(int id)
   {
      super.softButtonClicked(id);
      // 1 = OK, -1 = BACK
      switch (id)
      {
         case 1:
            // The focused component becomes the event source, so whichever settings button has
            // focus opens exactly as if it had been pressed.
            actionPerformed(new ActionEvent(getFocused()));
            break;
         case -1:
            // Leaves this form and returns to the form shown before it.
            showFormBack();
            break;
      }
   }   

   @Override
   public void show()
   {
      // Everything is removed first because which buttons belong on screen can change between
      // displays; the cached buttons are simply added again in a fixed order.
      removeAll();
      // The sort entry appears only after a successful login and while the shared sort list is
      // marked visible.
      if ((Preferences.getInstance().getLoginSuccess()) &&
          (SortList.getInstance().isVisible()))
      {
         if (buttonSort == null)
         {
            buttonSort = new DefaultButton(Application.getInstance().localization_getValue("ORDER_SORT_LIST_FORM_TITLE"), FontImage.MATERIAL_SORT);
            buttonSort.setFocusable(true);
            buttonSort.addActionListener(this);
         }
         addComponent(buttonSort);
      }
      if (buttonCleanMemory == null)
      {
         buttonCleanMemory = new DefaultButton(Application.getInstance().localization_getValue("MEMORY_CLEAN_FORM_TITLE"), FontImage.MATERIAL_MEMORY);
         buttonCleanMemory.setFocusable(true);
         buttonCleanMemory.addActionListener(this);
      }
      addComponent(buttonCleanMemory);
      if (buttonNotification == null)
      {
         buttonNotification = new DefaultButton(Application.getInstance().localization_getValue("NOTIFICATION_LIST_FORM_TITLE"), FontImage.MATERIAL_QUEUE_MUSIC);
         buttonNotification.setFocusable(true);
         buttonNotification.addActionListener(this);
      }
      addComponent(buttonNotification);
      if (buttonInterface == null)
      {
         buttonInterface = new DefaultButton(Application.getInstance().localization_getValue("INTERFACE_FORM_TITLE"), FontImage.MATERIAL_PAN_TOOL);
         buttonInterface.setFocusable(true);
         buttonInterface.addActionListener(this);
      }
      addComponent(buttonInterface);
      // Theme selection is offered on Android only, and only when the theme vector holds at least
      // one theme.
      if ((PlatformUtilities.getPlatform() == Application.PLATFORM_OS_ANDROID) &&
          InterfaceUtilities.getThemeVector() != null &&
          !InterfaceUtilities.getThemeVector().isEmpty())
      {
         if (buttonTheme == null)
         {
            buttonTheme = new DefaultButton(Application.getInstance().localization_getValue("THEME_FORM_TITLE"), FontImage.MATERIAL_FORMAT_PAINT);
            buttonTheme.setFocusable(true);
            buttonTheme.addActionListener(this);
         }
         addComponent(buttonTheme);
      }
      if (buttonFont == null)
      {
         buttonFont = new DefaultButton(Application.getInstance().localization_getValue("FONT_FORM_TITLE"), FontImage.MATERIAL_FONT_DOWNLOAD);
         buttonFont.setFocusable(true);
         buttonFont.addActionListener(this);
      }
      addComponent(buttonFont);
      if (buttonUpdate == null)
      {
         buttonUpdate = new DefaultButton(Application.getInstance().localization_getValue("UPDATE_FORM_TITLE"), FontImage.MATERIAL_UPDATE);
         buttonUpdate.setFocusable(true);
         buttonUpdate.addActionListener(this);
      }
      addComponent(buttonUpdate);
      Vector vector = Application.getInstance().localization_getLocaleList();
      // The locale picker is shown only when there is a real choice. For example, a list of two
      // locales shows it, and a list of one hides it.
      if (vector != null && !vector.isEmpty() && vector.size() > 1)
      {
         if (buttonLocaleList == null)
         {
            buttonLocaleList = new DefaultButton(Application.getInstance().localization_getValue("LOCALE_FORM_TITLE"), FontImage.MATERIAL_TRANSLATE);
            buttonLocaleList.setFocusable(true);
            buttonLocaleList.addActionListener(this);
         }
         addComponent(buttonLocaleList);
      }
      // Choosing a navigator application is offered on Android only.
      if (PlatformUtilities.getPlatform() == Application.PLATFORM_OS_ANDROID)
      {
         if (buttonNavigator == null)
         {
            buttonNavigator = new DefaultButton(Application.getInstance().localization_getValue("NAVIGATOR_FORM_SELECT"), FontImage.MATERIAL_NAVIGATION);
            buttonNavigator.setFocusable(true);
            buttonNavigator.addActionListener(this);
         }
         addComponent(buttonNavigator);
      }
      // The battery optimisation entry is added only when the device API level is at least
      // ICE_CREAM_SANDWICH_MR1.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
      {
         if (buttonBatteryOptimization == null)
         {
            buttonBatteryOptimization = new DefaultButton(Application.getInstance().localization_getValue("IGNORE_BATTERY_OPTIMIZATIONS_REQUEST_TITLE"), FontImage.MATERIAL_BATTERY_ALERT);
            buttonBatteryOptimization.setFocusable(true);
            buttonBatteryOptimization.addActionListener(this);
         }
         addComponent(buttonBatteryOptimization);
      }
      if (buttonHelp == null)
      {
         buttonHelp = new DefaultButton(Application.getInstance().localization_getValue("HELP_FORM_TITLE"), FontImage.MATERIAL_HELP);
         buttonHelp.setFocusable(true);
         buttonHelp.addActionListener(this);
      }
      addComponent(buttonHelp);
      // The base show runs last, so the form appears with the freshly assembled button list.
      super.show();
   }
}
