/*
 * Hosts the Codename One app as its Android activity. onCreate either answers a preferences
 * request from one calling package and finishes at once, or starts the UI: on re-creation it
 * re-shows a form, and on first launch it starts the application. The lifecycle callbacks save
 * preferences and move the background service in and out of the foreground. onDestroy tears
 * everything down, but only for the activity held in the static instance. Notification taps arrive
 * through onNewIntent, Play Services availability is published as a display property, and Play
 * in-app updates run through update, onResume and onStateUpdate.
 */
package com.garmeza.mobilauto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.impl.android.CodenameOneActivity;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.thelittlefireman.appkillermanager.devices.DeviceBase;
import com.thelittlefireman.appkillermanager.managers.KillerManager;
import com.thelittlefireman.appkillermanager.utils.ActionsUtils;
import com.thelittlefireman.appkillermanager.utils.LogUtils;

public class MainActivity  extends CodenameOneActivity implements InstallStateUpdatedListener {
    /**
     * Request codes passed to startUpdateFlowForResult: 1100 for a flexible flow and 1101 for an
     * immediate one. The switch in onActivityResult has no case for either.
     */
    public static final int APP_UPDATE_FLEXIBLE_REQUEST_CODE = 1100;
    public static final int APP_UPDATE_IMMEDIATE_REQUEST_CODE = 1101;

    /**
     * Result extra key under which the preferences string is returned to the caller of a
     * preferences request.
     */
    private static final String EXTRA_PREFERENCES = "preferences";

    /**
     * The activity that owns the running app. onCreate sets it, a preferences request puts the
     * previous value back, and onDestroy clears it only when it is the activity being destroyed.
     */
    private static MainActivity instance = null;
    /**
     * Static, so it outlives a re-created activity within the same process: once true, onCreate
     * re-shows a form instead of starting the application again.
     */
    private static boolean isStarted = false;

    /**
     * Request code of the Play Services error dialog; its result comes back to onActivityResult,
     * which sets the display property.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST_CODE = 1001;

    /**
     * Minimum updatePriority that makes update choose an immediate flow; for example priority 4
     * gives a flexible update and 5 an immediate one.
     */
    private static final int HIGH_PRIORITY_UPDATE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A preferences request hands the activity back to the running app when it is answered.
        MainActivity running = instance;
        // Set before the intent check, so a preferences request briefly becomes the instance; the
        // saved value is restored before finishing.
        instance = this;

        {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if ("android.intent.action.APPLICATION_PREFERENCES".equals(action)) {
                    String preferences = null;
                    // getCallingActivity is non-null only when the activity was started for a
                    // result, so a plain start receives no data.
                    ComponentName componentName = getCallingActivity();
                    if (componentName != null) {
                        String packageName = componentName.getPackageName();
                        // Only this package receives the preferences; any other caller, or none,
                        // ends with RESULT_CANCELED.
                        if ("ua.com.mobilauto.driver".equals(packageName)) {
                            PreferencesAndroid preferencesAndroid = PreferencesAndroid.createInstance();
                            preferences = preferencesAndroid.getData();
                        }
                    }

                    // A null preferences string, or one isStringEmpty rejects, cancels the result
                    // instead of returning an empty extra.
                    if (Utilities.isStringEmpty(preferences, false)) {
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        Intent intentResult = new Intent();
                        intentResult.putExtra(EXTRA_PREFERENCES, preferences);
                        setResult(Activity.RESULT_OK, intentResult);
                    }

                    // Restores the prior activity as both the static instance and the
                    // implementation's activity, so onDestroy for this short-lived activity sees
                    // instance != this and skips the app teardown. running is null when no app
                    // activity existed.
                    instance = running;
                    AndroidImplementation.setActivity(running);
                    finish();
                    return;
                }
            }
        }

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        {
            AndroidImplementation.startContext(this);

            Display display = Display.getInstance();

            display.setCommandBehavior(Display.COMMAND_BEHAVIOR_TOUCH_MENU);
            display.setThirdSoftButton(false);

            // On re-creation the current form is re-shown. Without one, a successful login selects
            // StatusForm and anything else selects MainForm.
            if (isStarted) {
                FormImplementation form = FormImplementation.getCurrent();
                if (form == null) {
                    if ((Preferences.getInstance() != null) && Preferences.getInstance().getLoginSuccess()) {
                        form = StatusForm.getInstance();
                    } else {
                        form = MainForm.getInstance();
                    }
                }
                showForm(form);
            } else {
                // First launch in this process: the application is started once, then the
                // battery-optimization prompt is offered, which appears at most once while its
                // preferences file keeps the flag.
                Application.getInstance().onStart();
                isStarted = true;

                checkIgnoreBatteryOptimization(false);
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The check may show a resolution dialog. The property is written now from the immediate
        // result and again when that dialog is cancelled or returns.
        updateGooglePlayServicesProperty(checkPlayServices());
    }

    /**
     * With result false it shows a non-cancelable yes/no dialog, at most once. With result true,
     * which the yes button passes, it starts the power-saving action and the device's doze-mode
     * screen where KillerManager reports them available.
     */
    public void checkIgnoreBatteryOptimization(boolean result) {
        // Below API 15 nothing is asked or opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }

        if (!result) {
            {
                // The flag is stored before the dialog is shown, so answering no, or leaving the
                // app, still prevents a second prompt. A different file name would start without
                // the flag and ask again.
                SharedPreferences sharedPreferences = getSharedPreferences("battery_optimization.1.2.9", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("checked")) {
                    return;
                }
                sharedPreferences.edit().putBoolean("checked", true).apply();
            }

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(Application.getInstance().localization_getValue("IGNORE_BATTERY_OPTIMIZATIONS_PERMISSION_TITLE"))
                    .setMessage(Application.getInstance().localization_getValue("IGNORE_BATTERY_OPTIMIZATIONS_PERMISSION_MESSAGE"))
                    .setNegativeButton(Application.getInstance().localization_getValue("NO"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(Application.getInstance().localization_getValue("YES"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkIgnoreBatteryOptimization(true);
                    dialog.dismiss();
                }
            }).show();
        } else {
            // Exceptions from the device-specific calls are logged, and they end only this
            // attempt.
            try {
                {
                    KillerManager.Actions action = KillerManager.Actions.ACTION_POWERSAVING;
                    if (KillerManager.isActionAvailable(this, action)) {
                        KillerManager.doAction(this, action);
                    }
                }

                DeviceBase device = KillerManager.getDevice();
                if (device != null) {
                    // The doze-mode intent is started only when the device needs it and some
                    // activity can handle it.
                    if (!device.isActionDozeModeNotNecessary(this)) {
                        Intent intent = device.getActionDozeMode(this);
                        if (ActionsUtils.isIntentAvailable(this, intent)) {
                            startActivity(intent);
                        }
                    }
                }

            } catch (Exception ex) {
                LogUtils.e(MainActivity.class.getName(), ex.getMessage());
            }
        }
    }

    /**
     * Writes the property as "true" or "false" on the main thread; a call from another thread
     * reposts itself with the same value.
     */
    private void updateGooglePlayServicesProperty(final boolean isAvailable) {
        if (!InterfaceUtilities.isMainThread()) {
            InterfaceUtilities.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateGooglePlayServicesProperty(isAvailable);
                }
            });
            return;
        }

        Display.getInstance().setProperty("IncludeGPlayServices", String.valueOf(isAvailable));
    }

    /**
     * Shows a form on the main thread, choosing the show path by its type; null is ignored.
     */
    private void showForm(final Form form) {
        if (form == null)
            return;

        if (!InterfaceUtilities.isMainThread()) {
            InterfaceUtilities.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showForm(form);
                }
            });
            return;
        }

        if (form instanceof DialogForm) {
            ((DialogForm)form).show();
        } else if (form instanceof FormImplementation) {
            // setFormApplicationShow holds this form only while showOverride(true) runs and is
            // reset to null right after.
            final FormImplementation formApplication = ((FormImplementation) form);
            FormImplementation.setFormApplicationShow(formApplication);
            formApplication.showOverride(true);
            FormImplementation.setFormApplicationShow(null);
        } else {
            form.show();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (intent != null) {
            if (instance != null) {
                final String localNotificationId = intent.getStringExtra("LocalNotificationID");
                if (!Utilities.isStringEmpty(localNotificationId, false)) {
                    if (localNotificationId.startsWith("MESSAGE/")) {
                        // For example MESSAGE/42 yields message id 42. An empty id or an unknown
                        // message only cancels the notification.
                        final String messageId = localNotificationId.substring("MESSAGE/".length());
                        final MessageData message;
                        if (!Utilities.isStringEmpty(messageId, false) && ((message = MessageDataList.getInstance().getItem(messageId)) != null)) {
                            // A message already read loses its notification but is still shown.
                            if (message.isRead()) {
                                Display.getInstance().cancelLocalNotification(localNotificationId);
                            }
                            final MessageForm messageForm = MessageForm.getInstance();
                            // The message form already showing this message is brought back rather
                            // than opened again.
                            if (messageForm.isShown() && messageId.equals(messageForm.getId())) {
                                showForm(messageForm);
                            } else {
                                if (InterfaceUtilities.isMainThread()) {
                                    // Opening is skipped while a modal form is up, so the tap is
                                    // dropped rather than queued.
                                    if (!FormImplementation.isModalFormShowing()) {
                                        MessageDataList.getInstance().show(message, null);
                                    }
                                } else {
                                    InterfaceUtilities.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!FormImplementation.isModalFormShowing()) {
                                                MessageDataList.getInstance().show(message, null);
                                            }
                                        }
                                    });
                                }
                            }
                            return;
                        } else {
                            Display.getInstance().cancelLocalNotification(localNotificationId);
                            return;
                        }
                    } else if (localNotificationId.startsWith("MANDATORY_ORDER/")) {
                        // For example MANDATORY_ORDER/17 gives 17. A non-positive id, an unknown
                        // order, or an order that is not own or not mandatory only cancels the
                        // notification.
                        int orderId = Utilities.stringToInteger(localNotificationId.substring("MANDATORY_ORDER/".length()));
                        final OrderData orderData;
                        if (!Utilities.isIntegerPositive(orderId) || (((orderData = OrderDataList.getInstance().getItem(orderId)) == null) || !orderData.isOwn() || !orderData.isMandatory)) {
                            Display.getInstance().cancelLocalNotification(localNotificationId);
                            return;
                        }
                        final OrderForm orderForm = OrderForm.getInstance();
                        if (orderForm.isShown()) {
                            // Only a shown order form that is mandatory and on the same order is
                            // reused. Otherwise the order form is opened for this order, unless a
                            // modal form is showing.
                            if (orderForm.isMandatory() && (orderForm.getId() == orderId)) {
                                showForm(orderForm);
                                return;
                            }
                        }
                        if (InterfaceUtilities.isMainThread()) {
                            if (!FormImplementation.isModalFormShowing()) {
                                orderForm.show(orderData, true, StatusForm.getInstance(), true);
                            }
                        } else {
                            InterfaceUtilities.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!FormImplementation.isModalFormShowing()) {
                                        orderForm.show(orderData, true, StatusForm.getInstance(), true);
                                    }
                                }
                            });
                        }
                        return;
                    }
                }
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the level; nothing is released here.
        Utilities.log("MainActivity.onTrimMemory(level=" + String.valueOf(level) + ")");

        super.onTrimMemory(level);
    }

    @Override
    protected void onDestroy() {
        // An activity that is not the app's own (a preferences request) leaves the app running.
        if (instance != this) {
            super.onDestroy();
            return;
        }
        // The teardown steps run in order, and an exception skips the remaining steps silently,
        // but super.onDestroy still runs.
        try {
            Utilities.log("MainActivity.onDestroy()");

            // Saved first, before the later steps clear the current form and the login flag.
            _savePreferences();

            {
                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Removes every notification this app posted, including the message and order
                    // notifications that onNewIntent would route.
                    notificationManager.cancelAll();
                }
            }
            if (PlatformUtilities.isServiceNeeded()) {
                if (com.garmeza.mobilauto.Service.isStarted()) {
                    com.garmeza.mobilauto.Service.stop();
                }
            }
            // Same teardown as MainApplication.onTerminate: clears the current form and the login
            // flag.
            FormImplementation.setCurrent(null);
            {
                Preferences preferences = Preferences.getInstance();
                if (preferences != null) {
                    preferences.setLoginSuccess(false);
                }
            }

            // Cleared before Display.deinitialize, so getInstance returns null from here on.
            instance = null;

            Display.deinitialize();
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            Utilities.log("MainActivity.onResume()");

            // The paused flag is cleared here and set again in onPause.
            Preferences.getInstance().setPaused(false);

            FormImplementation form = FormImplementation.getCurrent();
            if ((form != null) && (form instanceof FormImplementation)) {
                form.onShowResumed();
            }
            // Mirror of onPause: the running service leaves the foreground while the activity is
            // visible.
            if (PlatformUtilities.isServiceNeeded()) {
                if (com.garmeza.mobilauto.Service.isStarted()) {
                    if (PlatformUtilities.isServiceForegroundNeeded()) {
                        com.garmeza.mobilauto.Service.unsetForeground();
                    }
                }
            }

            // Each resume asks for update info. An immediate update already in progress is resumed
            // through update(true, ...), and a flexible update that finished downloading while the
            // app was away is installed.
            if (PlatformUtilities.isUpdateCheckAvailable()) {
                final AppUpdateManager appUpdateManager = PlatformUtilities.getAppUpdateManager();

                Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();
                if (appUpdateInfo != null) {
                    appUpdateInfo.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            if (appUpdateInfo == null)
                                return;
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                MainActivity.this.update(true, appUpdateInfo);
                            } else {
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    // The update is downloaded: install it and stop listening.
                                    appUpdateManager.completeUpdate();
                                    appUpdateManager.unregisterListener(MainActivity.this);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
        }

        super.onResume();
    }

    /**
     * Returns true only when PlatformUtilities accepts the status code. Otherwise, for a
     * resolvable error, it shows the resolution dialog with request code 1001 and returns false,
     * leaving the final value to the cancel listener or onActivityResult.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability gAPI = GoogleApiAvailability.getInstance();
        if (gAPI == null)
            return false;
        int resultCode = gAPI.isGooglePlayServicesAvailable(this);
        if (PlatformUtilities.isPlayServicesAvailable(resultCode)) {
            return true;
        } else {
            if (gAPI.isUserResolvableError(resultCode)) {
                Dialog dialog = gAPI.getErrorDialog(AndroidNativeUtil.getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Utilities.log("MainActivity.checkPlayServices():canceled");

                        updateGooglePlayServicesProperty(false);
                    }
                });
                if (dialog != null) {
                    dialog.show();
                }
            }
            return false;
        }
    }

    @Override
    protected void onStart() {
        Utilities.log("MainActivity.onStart()");

        super.onStart();

        // A form returned by getCurrentUninitialized is shown once the activity has started; null
        // means there is nothing to show.
        FormImplementation form = FormImplementation.getCurrentUninitialized();
        if (form != null) {
            showForm(form);
        }
    }


    /**
     * Saves through the Application singleton and does nothing when it is not set.
     */
    private void _savePreferences() {
        Application application = Application.getInstance();
        if (application != null) {
            application.savePreferences();
        }
    }

    @Override
    protected void onStop() {
        try {
            Utilities.log("MainActivity.onStop()");

            // Preferences are also saved in onPause and onDestroy, so each of these stages writes
            // the current state.
            _savePreferences();
        } catch (Exception ex) {
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        try {
            Utilities.log("MainActivity.onPause()");

            // While the activity is in the background, the running service is moved to the
            // foreground where the platform requires it.
            if (PlatformUtilities.isServiceNeeded()) {
                if (com.garmeza.mobilauto.Service.isStarted()) {
                    if (PlatformUtilities.isServiceForegroundNeeded()) {
                        com.garmeza.mobilauto.Service.setForeground();
                    }
                }
            }

            Preferences.getInstance().setPaused(true);

            _savePreferences();
        } catch (Exception ex) {
        }

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }

    /**
     * Null before the first onCreate and after the owning activity is destroyed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected Object getApp() {
        return MainApplication.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PLAY_SERVICES_RESOLUTION_REQUEST_CODE:
                Utilities.log("MainActivity.onActivityResult(requestCode=" + String.valueOf(requestCode) + ";resultCode=" + String.valueOf(resultCode) + ";data=" + ((data == null) ? "null" : data.toString()) + ")");
                // RESULT_OK from the resolution dialog marks Play Services available; any other
                // result marks them unavailable.
                updateGooglePlayServicesProperty(resultCode == RESULT_OK);
                break;
            default:
        }
    }

    /**
     * Starts a Play update flow. nagging forces an immediate update; otherwise the priority
     * decides. A flexible update first registers this activity so that onStateUpdate can install
     * it once downloaded.
     */
    public void update(final boolean nagging, AppUpdateInfo appUpdateInfo) {
        try {
            boolean canForce = nagging;

            if (!canForce) {
                canForce = (appUpdateInfo.updatePriority() >= HIGH_PRIORITY_UPDATE);
            }

            final AppUpdateManager appUpdateManager = PlatformUtilities.getAppUpdateManager();

            if (!canForce) {
                // Before starting an update, register a listener for updates.
                appUpdateManager.registerListener(this);
            }

            // The request code follows the type: 1101 for immediate and 1100 for flexible.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, canForce ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE, this, canForce ? APP_UPDATE_IMMEDIATE_REQUEST_CODE : APP_UPDATE_FLEXIBLE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException ex) {
            Utilities.log(ex.getMessage());
        }
    }

    /**
     * Receives install states for the listener registered in update's flexible branch; statuses
     * other than DOWNLOADED are ignored.
     */
    public void onStateUpdate(InstallState state) {
        // Once the flexible update is downloaded, install it and stop listening.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            final AppUpdateManager appUpdateManager = PlatformUtilities.getAppUpdateManager();
            appUpdateManager.completeUpdate();
            appUpdateManager.unregisterListener(MainActivity.this);
        }
    }
}
