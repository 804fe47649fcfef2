/*
 * Gives the shared app code one Android-specific entry point for everything that depends on the
 * platform. Most calls start from getContext, which falls back from the Codename One activity to
 * the application and then to the running Service, so the same methods work in the UI process and
 * in the service process. Every activity launch goes through startActivity, which turns a missing
 * handler into false instead of an exception. Three static fields hold process-wide state: the
 * cached service-process answer, the single AppUpdateManager, and the navigator package that
 * selectNavigatorApplication sets, startNavigator uses and the preferences nodes save and restore.
 */
package com.garmeza.mobilauto;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Xml;
import android.view.WindowManager;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.ui.Display;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Android side of the app: the context, package facts, the background service choice, XML
 * parsing and writing, device abilities (location, navigator), screen light and vibration, and
 * the activities the app starts (browser, mail, dialer, navigator choice, store update).
 */
public class PlatformUtilities {
    /**
     * Bounds of Preferences' permanent backlight level. A level above the minimum means the screen
     * is kept lit, so notifications do not flash it.
     */
    public static final int PERMANENT_BACKLIGHT_LEVEL_MINIMUM = 0;
    /**
     * Upper bound of the range; the default below takes this value, so a fresh setting sits at the
     * top of the range.
     */
    public static final int PERMANENT_BACKLIGHT_LEVEL_MAXIMUM = 100;
    /**
     * MainActivity keeps the screen on, so the default is the full level.
     */
    public static final int PERMANENT_BACKLIGHT_LEVEL_DEFAULT = PERMANENT_BACKLIGHT_LEVEL_MAXIMUM;

    /**
     * A built-in taxi service id; 0 means none, so the driver picks the service.
     */
    private static final int TAXI_SERVICE_ID = 0;

    /**
     * Package name of the Play Store: compared with the installer in isUpdateCheckAvailable, and
     * looked up in selectNavigatorApplication to decide whether the store can still be offered
     * when no navigator is installed.
     */
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * Cached answer of isServiceSeparateProcessNeeded; the manifest does not change at run time.
     */
    private static Boolean isServiceSeparateProcess = null;

    /**
     * Created on the first getAppUpdateManager call and then kept for the life of the process.
     */
    private static AppUpdateManager appUpdateManager = null;

    /**
     * Package of the navigator the driver chose in the settings, or null if none was chosen.
     */
    private static String navigatorPackageName = null;

    /**
     * Receives the answer of updateCheck.
     */
    public interface IUpdateCheckCallback {
        /**
         * @param isAvailable true if the store offers an update that can run as the asked type.
         * @param isAnyAvailable true if the store offers an update at all.
         * @param info the store's answer, or null if the check failed.
         */
        void onResult(boolean isAvailable, boolean isAnyAvailable, AppUpdateInfo info);
    }

    /**
     * The activity while Codename One runs; otherwise the Android application of this process
     * (also in the service process), and the running Service as the last resort.
     */
    public static Context getContext() {
        // The chain tries each source in order and stops at the first non-null one; if all three
        // are null, null is returned, and the callers in this class dereference the result without
        // a check, so they rely on one of the three existing.
        Context context = AndroidNativeUtil.getContext();
        if (context == null) {
            context = MainApplication.getInstance();
        }
        if (context == null) {
            context = Service.getInstance();
        }
        return context;
    }

    /**
     * Always the Android constant, so shared code can branch on Application's platform value
     * without asking Android itself.
     */
    public static int getPlatform() {
        return Application.PLATFORM_OS_ANDROID;
    }

    /**
     * The versionName of this package, or "" if the package manager does not know it.
     */
    public static String getSoftwareVersion() {
        Context context = getContext();
        try {
            // Flags 0 asks only for the basic PackageInfo; versionName is null when the manifest
            // sets none, and the next line turns that into an empty string.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return (versionName == null) ? "" : versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Handling the checked exception keeps the non-null contract: callers get an empty
            // string, never null.
            return "";
        }
    }

    /**
     * The application label from the manifest.
     */
    public static String getApplicationName() {
        Context context = getContext();
        // loadLabel resolves the label resource, falling back to the package name when there is
        // none, and toString turns the CharSequence into a String.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The phone, for example "samsung SM-A515F Android 13".
     */
    public static String getSystemPlatform() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * The socket and the location run in Service, so they outlive the activity.
     */
    public static boolean isServiceNeeded() {
        return true;
    }

    /**
     * True if the manifest puts Service in a process other than the application's, so that
     * Service and the UI talk only through intents.
     */
    public static boolean isServiceSeparateProcessNeeded() {
        // The first call does the package-manager lookup and every later call returns the cached
        // Boolean; there is no lock, so two threads may both compute it, and both get the same
        // answer from the same manifest.
        if (isServiceSeparateProcess == null) {
            Context context = getContext();
            boolean isSeparate = false;
            try {
                // Reads Service's manifest entry; its processName is the android:process value, or
                // the application's process name when none is set.
                ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context, Service.class), 0);
                String applicationProcessName = context.getApplicationInfo().processName;
                // Example: an application process named app and a service process named app:remote
                // differ, so the answer is true; equal names, or a null service process name, give
                // false.
                isSeparate = (serviceInfo.processName != null) && !serviceInfo.processName.equals(applicationProcessName);
            } catch (PackageManager.NameNotFoundException ex) {
                // A missing Service entry is logged and then cached as false, so the lookup is
                // never retried in this process.
                Utilities.log("PlatformUtilities.isServiceSeparateProcessNeeded():" + ex.toString());
            }
            isServiceSeparateProcess = isSeparate;
        }
        return isServiceSeparateProcess;
    }

    /**
     * From Android 8 a background service is stopped soon after its app leaves the screen, so
     * Service must run in the foreground while the activity is paused.
     */
    public static boolean isServiceForegroundNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Lets the parser take the encoding from the bytes and always fills a new node.
     */
    public static MessageNode parseXML(byte[] data, String charset) {
        return parseXML(data, charset, null);
    }

    /**
     * Parses the XML bytes into node, or into a new node if node is null. The charset may be null,
     * in which case the parser takes it from the XML declaration. Returns null if the bytes are
     * not a well-formed element.
     */
    public static MessageNode parseXML(byte[] data, String charset, MessageNode node) {
        if (data == null) {
            return null;
        }
        try {
            // A new parser for each call, so concurrent calls never share parser state.
            XmlPullParser parser = Xml.newPullParser();
            // With a null charset the parser reads the encoding from the declaration in the bytes,
            // for example one naming ISO-8859-2.
            parser.setInput(new ByteArrayInputStream(data), charset);
            // When the caller passes a node, that same object is filled and returned, so the
            // caller can keep its reference.
            MessageNode result = (node == null) ? new MessageNode() : node;
            // MessageNode.parse decides success; its false is reported as null, the same as a
            // parser exception, so callers need only one null check.
            return result.parse(parser) ? result : null;
        } catch (XmlPullParserException ex) {
            Utilities.log("PlatformUtilities.parseXML():" + ex.toString());
            // Malformed XML ends in a log line and null rather than an exception reaching the
            // caller.
            return null;
        }
    }

    /**
     * The node as UTF-8 XML text without an XML declaration.
     */
    public static String serializeXML(MessageNode node) {
        return serializeXML(node, "UTF-8", null);
    }

    /**
     * Writes the node with the bytes encoded as stringEncoding (UTF-8 if null) and turned back into
     * a String. A non-null xmlEncoding adds an XML declaration naming it. Returns null if the node
     * cannot be written.
     */
    public static String serializeXML(MessageNode node, String stringEncoding, String xmlEncoding) {
        if (node == null) {
            return null;
        }
        // One encoding serves both for writing the serializer's bytes and for decoding them back,
        // so the round trip keeps every character that encoding can represent.
        String encoding = (stringEncoding == null) ? "UTF-8" : stringEncoding;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            XmlSerializer serializer = Xml.newSerializer();
            // The serializer writes into the in-memory buffer only; nothing goes to a file or the
            // network.
            serializer.setOutput(output, encoding);
            if (xmlEncoding != null) {
                // Only the declaration's label comes from xmlEncoding, while the bytes are still
                // written in encoding, so the two can differ; standalone null leaves that
                // attribute out.
                serializer.startDocument(xmlEncoding, null);
            }
            // MessageNode.serialize writes the elements; on false the partly filled buffer is
            // dropped.
            if (!node.serialize(serializer)) {
                return null;
            }
            // flush pushes what the serializer still buffers into the byte stream; without it the
            // last tags could be missing from the returned String.
            serializer.flush();
            // toString(encoding) throws UnsupportedEncodingException, an IOException, for an
            // unknown name, so a bad stringEncoding also ends in null.
            return output.toString(encoding);
        } catch (IOException ex) {
            Utilities.log("PlatformUtilities.serializeXML():" + ex.toString());
            return null;
        }
    }

    /**
     * resultCode is GoogleApiAvailability.isGooglePlayServicesAvailable's answer.
     */
    public static boolean isPlayServicesAvailable(int resultCode) {
        // Any other code, such as services missing, outdated or disabled, counts as unavailable.
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static int getTaxiServiceId() {
        return TAXI_SERVICE_ID;
    }

    /**
     * No Google web API key is built in; the route engine works without one.
     */
    public static String getGoogleMapsWebApiKey() {
        return null;
    }

    /**
     * True if the device has the ability at all (Application.ABILITY_LOCATION: a GPS receiver;
     * Application.ABILITY_NAVIGATION: an installed navigator), whether or not it is enabled.
     */
    public static boolean isAbilityAvailable(int ability) {
        // Runs the status check with isRun false, so nothing is asked or opened; every status
        // except UNAVAILABLE, including FORBIDDEN and DISABLED, counts as present.
        return getAbilityEnabledStatus(ability, false) != Application.ABILITY_ENABLED_STATUS_UNAVAILABLE;
    }

    /**
     * One of Application.ABILITY_ENABLED_STATUS_*. For the location: UNAVAILABLE without a GPS
     * provider, FORBIDDEN without the location permission, DISABLED if GPS is off, ENABLED
     * otherwise. With isRun the permission is asked for and, if GPS is off, the location settings
     * are opened (DISABLED_SETTINGS). For the navigator: ENABLED if an app shows geo: places.
     */
    public static int getAbilityEnabledStatus(int ability, boolean isRun) {
        Context context = getContext();
        switch (ability) {
            case Application.ABILITY_LOCATION: {
                android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // getAllProviders lists providers even when they are disabled, so this tests
                // whether GPS hardware is present before any permission or switch is looked at.
                if ((locationManager == null) || !locationManager.getAllProviders().contains(android.location.LocationManager.GPS_PROVIDER)) {
                    return Application.ABILITY_ENABLED_STATUS_UNAVAILABLE;
                }
                // Permission is checked before the switch, so a device with GPS on but no
                // permission reports FORBIDDEN, not ENABLED.
                if (!isLocationPermissionGranted(isRun)) {
                    return Application.ABILITY_ENABLED_STATUS_FORBIDDEN;
                }
                if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                    return Application.ABILITY_ENABLED_STATUS_ENABLED;
                }
                // The settings screen opens only when asked to run and an app handles it; if
                // startActivity fails, the answer falls through to DISABLED.
                if (isRun && startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))) {
                    return Application.ABILITY_ENABLED_STATUS_DISABLED_SETTINGS;
                }
                return Application.ABILITY_ENABLED_STATUS_DISABLED;
            }
            case Application.ABILITY_NAVIGATION:
                // Flags 0 does not narrow the query to default activities, so any activity that
                // resolves the geo: intent counts as a navigator.
                return context.getPackageManager().queryIntentActivities(getNavigatorIntent(), 0).isEmpty() ?
                        Application.ABILITY_ENABLED_STATUS_UNAVAILABLE : Application.ABILITY_ENABLED_STATUS_ENABLED;
            default:
                // Unknown ability values are reported as unavailable rather than rejected.
                return Application.ABILITY_ENABLED_STATUS_UNAVAILABLE;
        }
    }

    /**
     * True if fine location is granted. With request, and off the Android UI thread (the request
     * waits for the answer), the user is asked first if it is not.
     */
    public static boolean isLocationPermissionGranted(boolean request) {
        // Before Android 6 permissions are granted at install time, so there is nothing to check
        // at run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asking needs all three: request set, an activity to show the dialog, and a thread other
        // than the main one, because checkForPermission waits for the user's answer and would
        // block the UI thread.
        if (request && (AndroidNativeUtil.getActivity() != null) && (Looper.myLooper() != Looper.getMainLooper())) {
            // The string is passed along with the request; the user's answer is returned as is.
            return AndroidImplementation.checkForPermission(Manifest.permission.ACCESS_FINE_LOCATION, "This is required to find the car's location");
        }
        // On the main thread, with no activity, or without request, the answer is false and
        // nothing is asked.
        return false;
    }

    /**
     * True while the activity is on screen and keeps the screen lit (MainActivity sets
     * FLAG_KEEP_SCREEN_ON).
     */
    public static boolean isPermanentBacklightEnabled() {
        Activity activity = AndroidNativeUtil.getActivity();
        Preferences preferences = Preferences.getInstance();
        // A null Preferences gives false, so before the preferences exist the screen never counts
        // as permanently lit.
        return (activity != null) && (preferences != null) && !preferences.isPaused() &&
                ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * Turns the screen on at full brightness for ms milliseconds.
     */
    @SuppressWarnings("deprecation")
    public static void backlight(int ms) {
        // Zero or negative durations do nothing, so callers can pass a switched-off setting
        // directly.
        if (ms <= 0) {
            return;
        }
        Context context = getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns a dark screen on at once
            // instead of only keeping a lit one on; the tag is the package name plus :backlight.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    context.getPackageName() + ":backlight");
            // The timed acquire releases the lock by itself after ms, so no release call or stored
            // reference is needed; for example, backlight(5000) lights the screen for about five
            // seconds.
            wakeLock.acquire(ms);
        }
    }

    /**
     * Vibrates for ms milliseconds.
     */
    @SuppressWarnings("deprecation")
    public static void vibrate(int ms) {
        if (ms <= 0) {
            return;
        }
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without the service or without a vibrator return quietly.
        if ((vibrator == null) || !vibrator.hasVibrator()) {
            return;
        }
        // From Android 8 a one-shot effect is used, with DEFAULT_AMPLITUDE leaving the strength to
        // the device; older versions take the plain duration call that the annotation covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }

    /**
     * Opens the URL in the app that shows it (browser, store).
     */
    public static boolean openURL(String url) {
        // An empty URL returns false without starting anything.
        if (Utilities.isStringEmpty(url, true)) {
            return false;
        }
        // The handler is whichever app is registered for the URI's scheme; false if none is.
        return startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens a new mail to the recipient in the mail app.
     */
    public static boolean sendEMail(String to, String subject, String body) {
        // SENDTO with a bare mailto: URI limits the handlers to mail apps; the recipient goes in
        // EXTRA_EMAIL as a one-element array because that extra takes an array of addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return startActivity(intent);
    }

    /**
     * Dials the number through Codename One, if the device can dial.
     */
    public static void callPhoneNumber(String phoneNumber) {
        if (Utilities.isStringEmpty(phoneNumber, true)) {
            return;
        }
        Display display = Display.getInstance();
        // On devices that cannot dial the request is dropped silently; nothing tells the caller.
        if (display.canDial()) {
            display.dial(phoneNumber);
        }
    }

    /**
     * Lets the driver pick the navigator among the installed apps that show geo: places (or go to
     * the store for one). A choice made with "remember my choice" ticked is kept in the
     * preferences through serializePreferencesNavigatorNode; any other choice forgets the kept one.
     */
    public static void selectNavigatorApplication() {
        // The dialog needs an activity, so with none, for example in the service process, nothing
        // happens.
        final Activity activity = AndroidNativeUtil.getActivity();
        if (activity == null) {
            return;
        }
        // The title is read on the calling thread before the switch to the UI thread.
        final String title = Application.getInstance().localization_getValue("NAVIGATOR_FORM_SELECT");
        // runOnUiThread moves building and showing the dialog to the Android UI thread, which
        // dialogs need; this method returns before the driver chooses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null list is treated below as having no navigator installed.
                List<LabeledIntent> applicationList = ChooserDialog.fillApplicationListFromIntent(activity, null, getNavigatorIntent());
                // With no app and no store there is nothing to choose from.
                if ((applicationList == null) && (getApplicationInfo(activity, PLAY_STORE_PACKAGE_NAME) == null)) {
                    return;
                }
                ChooserDialog dialog = new ChooserDialog(activity, title, applicationList, true, true);
                dialog.setApplicationChooseListener(new ChooserDialog.IApplicationChooseListener() {
                    @Override
                    public void onApplicationChosen(String packageName, boolean isPlayStore, boolean rememberChoice) {
                        // An empty package means nothing usable was chosen, so the current choice
                        // is kept.
                        if (Utilities.isStringEmpty(packageName, false)) {
                            return;
                        }
                        if (isPlayStore) {
                            // Picking the store opens a store search for navigation apps and
                            // leaves the kept choice as it was.
                            openURL("market://search?q=navigation&c=apps");
                        } else {
                            // Choosing without remember clears the field, so startNavigator falls
                            // back to Android's own pick; the change is stored only the next time
                            // the preferences are serialized.
                            navigatorPackageName = rememberChoice ? packageName : null;
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Opens the navigator the driver chose (else the one Android picks) at the place. False if
     * no app shows it.
     */
    public static boolean startNavigator(com.codename1.location.Location location) {
        // Double concatenation uses a dot whatever the locale, so for example latitude 45.5 and
        // longitude 25.6 give 45.5,25.6.
        String place = location.getLatitude() + "," + location.getLongitude();
        // The place is both the geo: position and the q query, giving geo:45.5,25.6?q=45.5,25.6,
        // so apps that read either part show the same point.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place));
        if (navigatorPackageName != null) {
            // setPackage limits the intent to the chosen app; if that app was removed, no handler
            // is found and startActivity returns false instead of falling back to another
            // navigator.
            intent.setPackage(navigatorPackageName);
        }
        return startActivity(intent);
    }

    /**
     * Adds the navigator choice to the preferences as node "nav" holding the package name.
     */
    public static void serializePreferencesNavigatorNode(MessageNode itemList) {
        if (itemList != null) {
            // The field is written whatever it holds, including null when no choice is remembered.
            itemList.addChild(Preferences.NAVIGATOR, navigatorPackageName);
        }
    }

    /**
     * Restores the navigator choice from the preferences' "nav" node.
     */
    public static void parsePreferencesNavigatorNode(MessageNode navigatorNode, String version) {
        if (navigatorNode != null) {
            String packageName = navigatorNode.getText();
            // Blank text clears the choice and other text is trimmed, so whitespace around the
            // stored package cannot break setPackage later.
            navigatorPackageName = Utilities.isStringEmpty(packageName, true) ? null : packageName.trim();
        }
    }

    /**
     * True if the app is installed and enabled.
     */
    public static boolean isApplicationInstalled(ApplicationInfo applicationInfo) {
        // Both must hold: the passed info says enabled, and a fresh lookup by package name still
        // finds it, so info kept from before an uninstall gives false.
        return (applicationInfo != null) && applicationInfo.enabled &&
                (getApplicationInfo(getContext(), applicationInfo.packageName) != null);
    }

    /**
     * The package's ApplicationInfo, or null if it is not installed.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        // A null context or empty package name returns null without touching the package manager.
        if ((context == null) || Utilities.isStringEmpty(packageName, false)) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            // An unknown package throws NameNotFoundException, which becomes null.
            return null;
        }
    }

    /**
     * The store's in-app update works only for an app the Play Store installed.
     */
    @SuppressWarnings("deprecation")
    public static boolean isUpdateCheckAvailable() {
        Context context = getContext();
        // getInstallerPackageName gives null when no installer is recorded; calling equals on the
        // constant handles that null, and the annotation covers the deprecated call.
        return PLAY_STORE_PACKAGE_NAME.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * Asks the store for an update; the callback gets the answer on the main thread. isImmediate
     * picks the update type the answer must allow.
     */
    public static void updateCheck(final boolean isImmediate, final IUpdateCheckCallback callback) {
        // The task calls exactly one of the two listeners, each on the main thread, so the
        // callback is called once per check.
        getAppUpdateManager().getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo info) {
                        // A null info counts as no update. Example: UPDATE_AVAILABLE with only
                        // FLEXIBLE allowed and isImmediate true gives isAvailable false but
                        // isAnyAvailable true, so the caller can still send the driver to the
                        // store page.
                        boolean isAnyAvailable = (info != null) && (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE);
                        boolean isAvailable = isAnyAvailable && info.isUpdateTypeAllowed(isImmediate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE);
                        callback.onResult(isAvailable, isAnyAvailable, info);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception ex) {
                        Utilities.log("PlatformUtilities.updateCheck():" + ex.toString());
                        // Both flags are false here, so a failed check differs from a plain
                        // no-update answer only by the null info.
                        callback.onResult(false, false, null);
                    }
                });
    }

    /**
     * Opens this app's store page, where the driver can update it.
     */
    public static boolean update() {
        // The page is built from the running package name, so each package id opens its own store
        // page.
        return openURL("https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
    }

    /**
     * One manager for the process, so that listeners registered on it can be unregistered.
     */
    public static synchronized AppUpdateManager getAppUpdateManager() {
        // synchronized keeps two threads from creating two managers; the application context keeps
        // the manager from holding on to an activity.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(getContext().getApplicationContext());
        }
        return appUpdateManager;
    }

    /**
     * Shows geo: places; an app that handles it is a navigator.
     */
    private static Intent getNavigatorIntent() {
        // The 0,0 position only serves to find handlers; the real place comes from startNavigator.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
    }

    /**
     * Starts the activity; from a context that is not an activity, in a new task. False if no
     * app handles the intent.
     */
    private static boolean startActivity(Intent intent) {
        Context context = getContext();
        // Starting an activity from the application or the Service needs FLAG_ACTIVITY_NEW_TASK or
        // Android throws; the flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Only ActivityNotFoundException is caught; any other exception from the start reaches
            // the caller.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            Utilities.log("PlatformUtilities.startActivity(" + intent + "):" + ex.toString());
            return false;
        }
    }
}
