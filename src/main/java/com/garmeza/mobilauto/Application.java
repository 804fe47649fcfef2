/*
 * Central application object that drives startup, pause, resume and shutdown, and owns the cached
 * forms and the localization. onStart restores preferences, picks a locale, loads the theme and
 * localizes the UI toolkit's built-in texts, then schedules run on the main thread. run either
 * shows the main form or first refreshes the server data list behind a wait dialog. That refresh
 * runs on a worker thread, and its callbacks are accepted only from the thread recorded in
 * serverDataListUpdateThread and are re-posted to the main thread. The socket and location manager
 * are created lazily, and onFinish stops them only if they exist.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.plaf.UIManager;
import com.garmeza.mobilauto.location.ILocationManager;
import com.garmeza.mobilauto.location.LocationManager;
import com.garmeza.mobilauto.socket.ISocket;
import com.garmeza.mobilauto.socket.SocketConnectionDispatcher;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Application implements Runnable, IServerDataListUpdateListener
{
	public static final int PLATFORM_OS_ANDROID = 1;
	
	public static final int ABILITY_ALL = 0;
	public static final int ABILITY_LOCATION = 1;
	public static final int ABILITY_NAVIGATION = 2;

	public static final int ABILITY_ENABLED_STATUS_FORBIDDEN = 2;
	public static final int ABILITY_ENABLED_STATUS_DISABLED_SETTINGS_DECLINE = -2;
	public static final int ABILITY_ENABLED_STATUS_UNAVAILABLE = -3;
	public static final int ABILITY_ENABLED_STATUS_ENABLED = 0;
	public static final int ABILITY_ENABLED_STATUS_DISABLED = -1;
	public static final int ABILITY_ENABLED_STATUS_DISABLED_SETTINGS = 1;

	private static final int REQUEST_CODE_PREFERENCES = 100;
	
	/**
	 * Set only through setInstance, so getInstance returns null until the platform code registers
	 * an instance.
	 */
	private static Application instance = null;

	/**
	 * Filled on the first getter call. onFinish tests these fields directly so that shutdown never
	 * creates them.
	 */
	private static ISocket socketInterface = null;
	private static ILocationManager locationManager = null;

	/**
	 * Built on the first call to localization_getLocaleList and reused afterwards.
	 */
	protected Vector localizationLocaleList = null;

	/**
	 * Makes onPause and onResume idempotent, so preferences are saved once per pause however often
	 * onPause is called.
	 */
	protected boolean paused = false;
	protected boolean themeLoaded = false;

	/**
	 * Remember the form each getter last returned. formShow compares by identity against these
	 * fields to decide which fill step to run.
	 */
	private FormImplementation mainForm = null;
	private FormImplementation settingsForm = null;
	private FormImplementation optionsForm = null;
	private FormImplementation fontForm = null;
	private FormImplementation loginForm = null;
	private FormImplementation communicationForm = null;
	private FormImplementation messageSendForm = null;
	private FormImplementation notificationListForm = null;
	private FormImplementation orderLateForm = null;
	private FormImplementation localeForm = null;
	private FormImplementation orderFilterForm = null;
	private FormImplementation messageForm = null;
	private FormImplementation notificationForm = null;
	/**
	 * Loaded with the locale current at first use. setLocale updates it afterwards.
	 */
	private L10nResources localizationInstance = null;
	private String locale = null;
	
	/**
	 * The only thread whose update callbacks are honoured. Setting it to null makes any later
	 * result from the old worker fail the thread check and be dropped.
	 */
	private Thread serverDataListUpdateThread = null;
	private boolean serverDataListUpdateResult = false;
	/**
	 * True while a result of the running update should close the wait dialog by showing the main
	 * form.
	 */
	private boolean serverDataListUpdateDialog = false;

	public static Application getInstance()
	{
		return instance;
	}

	public static void setInstance(Application instance)
	{
		Application.instance = instance;
	}

	public static ISocket getSocketInterface()
	{
		// Uses the service's socket when PlatformUtilities reports that a service is needed, and
		// otherwise a local dispatcher.
		if (socketInterface == null)
			socketInterface = PlatformUtilities.isServiceNeeded() ? Service.getSocketInterface() :
				new SocketConnectionDispatcher(null);
		return socketInterface;
	}

	public static ILocationManager getLocationManager()
	{
		if (locationManager == null)
			locationManager = PlatformUtilities.isServiceNeeded() ?
				Service.getLocationManager() : new LocationManager();
		return locationManager;
	}

	public void onStart()
	{
		// Order matters: preferences are restored before the stored locale is read, the locale is
		// set before the localized strings below are fetched, and run is scheduled last.
		paused = false;
		
		if (PlatformUtilities.getPlatform() == PLATFORM_OS_ANDROID)
		{
			ImplementationFactoryFullScreen instanceFullScreen = ImplementationFactoryFullScreen.getInstanceFullScreen();
			// Sets the two-button-columns bit of the full-screen mode and keeps the other bits.
			instanceFullScreen.setMode(instanceFullScreen.getMode() | ImplementationFactoryFullScreen.Mode.BUTTON_LAYOUT_2_COLUMNS);
		}
		
		restorePreferences();

		// locale: stored preference, then system default, then built-in default
		Vector localeList = localization_getLocaleList();
		boolean locale_set = false;
		String locale = null;
		// Up to three candidates are tried, stopping at the first one accepted. For example:
		// nothing stored and a system locale of "ru-RU" gives no exact match, but the first
		// supported locale with language "ru" is "ru-UA", so "ru-UA" is chosen. "en-US" matches
		// nothing, so the loop falls through to the built-in default.
		for (int i = 0; i <= 2 && !locale_set; ++i)
		{
			locale = null;
			switch (i)
			{
				case 0:
					locale = Preferences.getInstance().getLocale();
					break;
					
				case 1:
				{
					Locale defaultLocale = Locale.getDefault();
					if (defaultLocale != null)
						locale = defaultLocale.getLanguage() + "-" + defaultLocale.getCountry();
					break;
				}
				
				case 2:
					locale = L10nResources.DEFAULT_LOCALE;
					break;
			}
			if (!Utilities.isStringEmpty(locale, false))
			{
				// With a null or empty supported list no candidate is accepted, and the locale
				// stays unchanged.
				if (localeList != null && !localeList.isEmpty())
					if (!localeList.contains(locale))
					{
						String substring = null;
						int index = locale.indexOf("-");
						// A language part is taken only when the dash is at index 2 or later;
						// otherwise only an exact match can accept the candidate.
						if (index >= 2) substring = locale.substring(0, index);
					
						Enumeration enumeration = localeList.elements();
						String sameLanguageLocale = null;
						while (enumeration.hasMoreElements())
						{
							String xLocale = (String) enumeration.nextElement();
							if (Utilities.isStringEmpty(xLocale, false)) continue;
							if (Comparator.compare(xLocale, locale) == Comparator.RESULT_EQUAL)
							{
								locale_set = true;
								break;
							}
							// remember the first supported locale with the same language
							if (!Utilities.isStringEmpty(substring, false))
								if (Utilities.isStringEmpty(sameLanguageLocale, false))
								{
									index = xLocale.indexOf("-");
									if (index >= 2)
									{
										if (Comparator.compare(xLocale.substring(0, index), substring) == Comparator.RESULT_EQUAL)
											sameLanguageLocale = xLocale;
									}
								}
						}
						// Leaves the candidate loop at once on an exact match, keeping the
						// candidate as given.
						if (locale_set) break;
						if (!Utilities.isStringEmpty(sameLanguageLocale, false))
						{
							locale_set = true;
							locale = sameLanguageLocale;
						}
					}
					else
						locale_set = true;
			}
		}
		// When no candidate is accepted, neither the stored preference nor the current locale
		// changes.
		if (locale_set)
		{
			Preferences.getInstance().setLocale(locale);
			setLocale(locale);
		}

		InterfaceUtilities.initialize();
		// The base loadTheme returns false; subclasses override it to load a real theme.
		setThemeLoaded(loadTheme());
		
		// Puts localized labels for the toolkit's built-in "select", "cancel", "menu" and "edit"
		// texts into the UI manager's resource bundle, creating a new table when there is none.
		Hashtable resourceBundle = UIManager.getInstance().getResourceBundle();
		if (resourceBundle == null) resourceBundle = new Hashtable();
		resourceBundle.put("select", localization_getValue("SELECT"));
		resourceBundle.put("cancel", localization_getValue("CANCEL"));
		resourceBundle.put("menu", localization_getValue("MENU"));
		resourceBundle.put("edit", localization_getValue("EDIT"));
		UIManager.getInstance().setResourceBundle(resourceBundle);
		
		// The title clock runs until onFinish deletes it.
		ThreadTitleTime.getInstance();

		// Defers run until the main thread picks it up, after the rest of startup has finished.
		InterfaceUtilities.runOnMainThread(this);
	}

	protected void savePreferences()
	{
		Preferences.getInstance().save();
		Preferences.getInstance().setSaved(true);
	}

	protected boolean restorePreferences()
	{
		boolean result = Preferences.getInstance().restore();
		Preferences.getInstance().setRestored(true);
		return result;
	}

	protected boolean loadTheme()
	{
		return false;
	}

	protected boolean isThemeLoaded()
	{
		return themeLoaded;
	}

	protected void setThemeLoaded(boolean themeLoaded)
	{
		this.themeLoaded = themeLoaded;
	}

	/**
	 * Repeat calls are ignored until onResume clears the flag.
	 */
	protected void onPause()
	{
		if (paused) return;
		paused = true;
		Preferences.getInstance().setPaused(true);
		savePreferences();
	}

	protected void onResume()
	{
		if (!paused) return;
		paused = false;
		Preferences.getInstance().setPaused(false);
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void onFinish()
	{
		Preferences preferences = Preferences.getInstance();
		// The order list's location listener is stopped only after a successful login, and only if
		// that form already exists.
		if ((preferences != null) && preferences.getLoginSuccess())
		{
			OrderListForm orderListForm = OrderListForm.getInstanceHot();
			if (orderListForm != null) orderListForm.stopLocationListener();
		}
		
		savePreferences();
		ThreadTitleTime.deleteInstance();
		// Stops only the services that were actually created, without creating them through their
		// getters.
		if (socketInterface != null)
			socketInterface.stop(false);
		if (locationManager != null)
			locationManager.stop();
	}

	public void exit()
	{
		onFinish();
	}

	public boolean formShow(FormImplementation form)
	{
		return formShow(form, true);
	}
	
	/**
	 * Returns false only for a null form. With update set, a form matching one of the cached
	 * fields gets its fill step before being shown.
	 */
	public boolean formShow(FormImplementation form, boolean update)
	{
		if (form == null) return false;
		
		if (update)
		{
			if (form == settingsForm)
				settingsForm_fill();
			else if (form == fontForm)
				fontForm_fill();
			else if (form == loginForm)
				loginForm_fill();
			else if (form == communicationForm)
				communicationForm_fill();
			else if (form == localeForm)
				localeForm_fill();
		}
		form.show();
		return true;
	}

	public boolean commandAction(FormImplementation form, Object command)
	{
		if ((form != null) && (command != null) && (command instanceof String) &&
				Utilities.isStringEmpty((String) command, false))
		{
		}
		// Returns false for every input.
		return false;
	}

	public FormImplementation getMainForm(boolean create)
	{
		// Caches the singleton so formShow can recognise it. The create argument is not used.
		mainForm = MainForm.getInstance();
		return mainForm;
	}

	public FormImplementation getSettingsForm(boolean create)
	{
		settingsForm = SettingsForm.getInstance();
		return settingsForm;
	}

	public FormImplementation getOptionsForm(boolean create)
	{
		optionsForm = OptionsForm.getInstance();
		return optionsForm;
	}

	public FormImplementation getFontForm(boolean create)
	{
		fontForm = FontForm.getInstance();
		return fontForm;
	}

	public FormImplementation getLoginForm(boolean create)
	{
		loginForm = LoginForm.getInstance();
		return loginForm;
	}

	public FormImplementation getCommunicationForm(boolean create)
	{
		communicationForm = CommunicationForm.getInstance();
		return communicationForm;
	}

	public FormImplementation getMessageSendForm(boolean create)
	{
		return messageSendForm;
	}

	public FormImplementation getNotificationListForm(boolean create)
	{
		notificationListForm = NotificationListForm.getInstance();
		return notificationListForm;
	}

	public FormImplementation getOrderLateForm(boolean create)
	{
		orderLateForm = OrderLateForm.getInstance();
		return orderLateForm;
	}

	protected boolean quitDialog_show()
	{
		DialogForm.showQuitDialog(null, false);
		return true;
	}

	protected boolean memoryCleanDialog_show()
	{
		DialogForm.showMemoryCleanDialog(null, false);
		return true;
	}

	protected boolean dangerDialog_show()
	{
		DialogForm.showDangerDialog(null, false);
		return true;
	}

	protected boolean updateDialog_show()
	{
		DialogForm.showUpdateDialog(null, false);
		return true;
	}

	protected FormImplementation getLocaleForm(boolean create)
	{
		localeForm = LocaleForm.getInstance();
		return localeForm;
	}

	protected boolean errorDialog_show(String title, String message,
			FormImplementation formBack)
	{
		// An empty title falls back to the localized "ERROR". The button text comes from
		// localization_getKey, which returns its argument unchanged.
		DialogForm.showAlert((Utilities.isStringEmpty(title, false) ? localization_getValue("ERROR") : title),
				message, localization_getKey("OK"), FontImage.MATERIAL_DONE, null, (char) 0, formBack, false);
		return true;
	}

	protected boolean connectionWaitDialog_show()
	{
		// Cancel (ID -1) stops the socket, drops the running list update's answer and returns to
		// the main form.
		DialogForm dialogForm = new DialogForm(
				localization_getValue("CONNECTION_WAIT_FORM_TITLE"),
				localization_getValue("CONNECTION_WAIT_FORM_MESSAGE"), null, (char) 0,
				localization_getValue("CANCEL"),
				FontImage.MATERIAL_CANCEL)
		{
			@Override
			protected void softButtonClicked(int softButtonID)
			{
				super.softButtonClicked(softButtonID);
				switch (softButtonID)
				{
					case -1:
						Application.getSocketInterface().stop(true);
						// Clearing the recorded thread makes the cancelled update's callbacks fail
						// their thread check and be dropped.
						serverDataListUpdateThread = null;
						Application.getInstance().formShow(Application.this.getMainForm(true));
						break;
				}
			}
		};
		dialogForm.show();
		return true;
	}
	
	protected boolean userInputDialog_show(Object callbackObject, String methodName, String dialogTitle,
			Object value, String buttonOKText, String buttonVoiceText,
			int minValue, int maxValue, FormImplementation formBack)
	{
		return true;
	}

	public FormImplementation getOrderFilterForm(boolean createFormIfMissing)
	{
		return orderFilterForm;
	}

	public FormImplementation getMessageForm(boolean createFormIfMissing)
	{
		return messageForm;
	}

	public FormImplementation getNotificationForm(boolean createFormIfMissing)
	{
		return notificationForm;
	}

	public String localization_getKey(String value)
	{
		return value;
	}

	public String localization_getValue(Object localizationKey)
	{
		// A null or non-String key gives an empty string.
		if (!(localizationKey instanceof String)) return "";
		return getLocalizationInstance().getString((String) localizationKey);
	}

	private L10nResources getLocalizationInstance()
	{
		if (localizationInstance == null)
			localizationInstance = L10nResources.getL10nResources(locale);
		return localizationInstance;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
		// If the localization instance does not exist yet, it is created here with the new locale.
		getLocalizationInstance().setLocale(this.locale);
	}

	protected boolean interfaceForm_show()
	{
		InterfaceForm.getInstance().show();
		return true;
	}
	
	@Override
	public void onServerDataListUpdateResult(boolean result)
	{
		// Clearing the thread after the first accepted result means a repeated result from the
		// same worker is ignored.
		if (serverDataListUpdateThread != Thread.currentThread()) return;
		serverDataListUpdateThread = null;
		onServerDataListUpdateResult(result, true);
	}
	
	private void onServerDataListUpdateResult(final boolean result, boolean runOnMainThread)
	{
		// Re-posts itself with the flag set to false, so the posted call runs the body instead of
		// posting again.
		if (runOnMainThread && (!InterfaceUtilities.isMainThread()))
		{
			InterfaceUtilities.runOnMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					onServerDataListUpdateResult(result, false);
				}
			});
			return;
		}
		
		if (serverDataListUpdateDialog)
		{
			// Taxi service data is refreshed only when no fixed service ID is configured.
			if (!Utilities.isIntegerPositive(getInstance().getTaxiServiceId()))
				MainForm.getInstance().refreshTaxiServiceData();
			formShow(getMainForm(true));
			serverDataListUpdateDialog = false;
		}
	}
	
	@Override
	public void onServerDataListUpdateError(final String errorMessage)
	{
		// The recorded thread is kept, so a result that follows an error from the same worker is
		// still accepted.
		if (serverDataListUpdateThread != Thread.currentThread()) return;
		onServerDataListUpdateError(errorMessage, true);
	}
	
	private void onServerDataListUpdateError(final String errorMessage, boolean runOnMainThread)
	{
		if (runOnMainThread && (!InterfaceUtilities.isMainThread()))
		{
			InterfaceUtilities.runOnMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					onServerDataListUpdateError(errorMessage, false);
				}
			});
			return;
		}
		
		serverDataListUpdateResult = false;
	}
	
	public boolean updateServerDataList()
	{
		// Any earlier worker is interrupted and forgotten, so only the new one can deliver
		// callbacks.
		serverDataListUpdateResult = false;
		serverDataListUpdateDialog = false;
		
		if (serverDataListUpdateThread != null)
		{
			try
			{
				serverDataListUpdateThread.interrupt();
			}
			catch (Exception e)
			{
				// do nothing
			}
			serverDataListUpdateThread = null;
		}
		
		final ServerDataList serverDataList = Preferences.getInstance().getServerDataList();
		serverDataListUpdateThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// update runs on the worker thread, so its callbacks arrive on that thread and
				// pass the thread check.
				serverDataList.update(Application.this);
			}
		});
		// The wait dialog is shown before the worker starts, giving the user a way to cancel the
		// update.
		connectionWaitDialog_show();
		serverDataListUpdateThread.start();
		serverDataListUpdateDialog = true;
		return serverDataListUpdateResult;
	}
	
	/**
	 * With a fixed service ID or an empty list, goes straight to the main form. Otherwise the list
	 * is refreshed first, behind the wait dialog; the update's answer shows the main form.
	 */
	@Override
	public void run()
	{
		if (Utilities.isIntegerPositive(Preferences.getInstance().getServerDataList().getTaxiServiceId()) ||
				Preferences.getInstance().getServerDataList().isEmpty())
			formShow(getMainForm(true));
		else
		{
			updateServerDataList();
		}
	}

	public Vector localization_getLocaleList()
	{
		// A fixed list of three supported locales. The order matters, because onStart's
		// same-language fallback takes the first match.
		if (localizationLocaleList == null)
		{
			localizationLocaleList = new Vector();
			localizationLocaleList.addElement("ru-UA");
			localizationLocaleList.addElement("uk-UA");
			localizationLocaleList.addElement("az-AZ");
		}
		return localizationLocaleList;
	}
	
	public String getGoogleMapsWebApiKey()
	{
		return PlatformUtilities.getGoogleMapsWebApiKey();
	}
	
	public int getTaxiServiceId()
	{
		// A positive value means the service is fixed by the build, and both run and the update
		// result handler then skip the server list choice.
		return PlatformUtilities.getTaxiServiceId();
	}
	
	/**
	 * Each fill step returns true and changes nothing.
	 */
	private boolean communicationForm_fill()
	{
		return true;
	}

	private boolean fontForm_fill()
	{
		return true;
	}

	private boolean localeForm_fill()
	{
		return true;
	}

	private boolean loginForm_fill()
	{
		return true;
	}

	private boolean optionsForm_fill()
	{
		return true;
	}

	private boolean settingsForm_fill()
	{
		return true;
	}
}
