/*
 * Android application object that records itself in a static instance. Before the superclass
 * starts, it installs the full-screen implementation factory and the Android Application
 * singleton, which the activity and forms read. onTerminate finishes the application, stops the
 * service when needed, and clears the current form and the login flag before dropping the
 * instance.
 */
package com.garmeza.mobilauto;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {
    private static MainApplication instance = null;

    public MainApplication() {
        super();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Installs the implementation factory and registers the platform Application instance before
     * super.onCreate.
     */
    @Override
    public void onCreate() {
        instance = this;
        ImplementationFactoryFullScreen.getInstanceFullScreen();
        Application.setInstance(ApplicationAndroid.createInstance());
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        Application.getInstance().onFinish();
        if (PlatformUtilities.isServiceNeeded()) {
            if (Service.isStarted()) {
                Service.stop();
            }
        }
        FormImplementation.setCurrent(null);
        Preferences preferences = Preferences.getInstance();
        if (preferences != null) {
            preferences.setLoginSuccess(false);
        }

        instance = null;
        super.onTerminate();
    }
}
