/*
 * Android flavour of the application. It registers the native map implementation and the Android
 * preferences before running the shared startup, loads the theme, and closes the display on exit.
 */
package com.garmeza.mobilauto;

import com.codename1.googlemaps.InternalNativeMaps;
import com.codename1.system.NativeLookup;
import com.codename1.ui.Display;
import com.codename1.ui.TextField;

public class ApplicationAndroid extends Application
{
	@Override
	public void onStart()
	{
		// Startup is skipped entirely while MainApplication has no instance.
		if (MainApplication.getInstance() == null) return;
		ImplementationFactoryFullScreen.getInstanceFullScreen();
		TextField.setReplaceMenuDefault(false);
		// The maps library makes this app's native map (its markers, paths and camera fit).
		NativeLookup.register(InternalNativeMaps.class, InternalNativeMapsImpl.class);
		// The preferences instance must exist before super.onStart restores preferences.
		Preferences.setInstance(PreferencesAndroid.createInstance());
		super.onStart();
	}
	
	public static ApplicationAndroid createInstance()
	{
		return new ApplicationAndroid();
	}
	
	@Override
	protected boolean loadTheme()
	{
		return InterfaceUtilities.setTheme(null);
	}

	@Override
	public void exit()
	{
		super.exit();
		// Saving and stopping happen in super.exit before the display is asked to close.
		Display.getInstance().exitApplication();
	}
	
	public void setApplicationInstance(MainApplication instance)
	{
	}
	public MainApplication getApplicationInstance()
	{
		return MainApplication.getInstance();
	}
	
	public static MainActivity getMainActivity()
	{
		// Returns null unless the registered application is an ApplicationAndroid.
		Application application = getInstance();
		if (application == null) return null;
		if (!(application instanceof ApplicationAndroid)) return null;
		return MainActivity.getInstance();
	}
}
