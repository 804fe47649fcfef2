/*
 * Runs as an Android service that owns the live socket and location objects and hands them the
 * commands it receives. The static methods run on the app side: start and stop flip isStarted,
 * which gates every command sent later, and each command travels as a startService intent whose
 * action picks a branch in onStartCommand. onCreate builds the local socket and location objects
 * before any command is handled, and onDestroy stops them together with the alarm. Each keep-alive
 * intent schedules one alarm a minute ahead, whose receiver sends the next keep-alive, so the
 * chain goes on until onDestroy cancels it.
 */
package com.garmeza.mobilauto;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.garmeza.mobilauto.location.LocationRequest;
import com.garmeza.mobilauto.location.ServiceLocalLocationManager;
import com.garmeza.mobilauto.location.ServicePublicLocationManager;
import com.garmeza.mobilauto.socket.ServiceLocalSocketInterface;
import com.garmeza.mobilauto.socket.ServicePublicSocketInterface;

/**
 * Background service that holds the server socket and the location manager, so both outlive the
 * activity (and, with android:process, the UI process).
 *
 * The statics are the app side: the app sends each command as an intent to this service
 * (createIncomingMessageIntent, sendIncomingMessage) and reaches it through
 * ServicePublicSocketInterface and ServicePublicLocationManager. The service answers with
 * broadcasts restricted to this package (createOutgoingMessageIntent, sendOutgoingMessage). An
 * intent without an action only keeps the service running: it comes from start() and from
 * AlarmBroadcastReceiver, and schedules the next alarm.
 */
public class Service extends android.app.Service {
    /**
     * Commands handled only by this class; the socket and location commands come from the Actions
     * of the public classes.
     */
    private static final String ACTION_SET_FOREGROUND = "com.garmeza.mobilauto.Service.SET_FOREGROUND";
    private static final String ACTION_UNSET_FOREGROUND = "com.garmeza.mobilauto.Service.UNSET_FOREGROUND";

    /**
     * Channel id for Android 8 and later; creating a channel with an existing id again keeps that
     * channel rather than adding another.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "service";
    /**
     * Android does not accept 0 as the id of a foreground notification, so a fixed nonzero id is
     * used.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Period of the alarm that wakes the device while the service runs, so the socket keeps its
     * heartbeat when the phone sleeps.
     */
    private static final long ALARM_INTERVAL = 60000;

    /**
     * How long a wakeful message keeps the CPU on for the service to handle it.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10000;

    /**
     * App side: whether start() was called and stop() was not since.
     */
    private static boolean isStarted = false;
    /**
     * App-side objects, created on first use and kept for the process; their service-side
     * counterparts are the instance fields below.
     */
    private static ServicePublicSocketInterface socketInterface = null;
    private static ServicePublicLocationManager locationManager = null;

    /**
     * Service side: the running service of this process.
     */
    private static Service instance = null;

    /**
     * Created in onCreate, so they exist before onStartCommand runs; onDestroy stops them.
     */
    private ServiceLocalSocketInterface localSocketInterface = null;
    private ServiceLocalLocationManager localLocationManager = null;

    /**
     * Null before onCreate and after onDestroy; PlatformUtilities.getContext uses it as its last
     * fallback.
     */
    static Service getInstance() {
        return instance;
    }

    /**
     * Starts the service and registers the app for all its location updates.
     */
    public static void start() {
        // The flag is set first because sendIncomingMessage refuses every command while it is
        // false.
        isStarted = true;
        // The action-less intent starts the service and schedules its first alarm.
        sendIncomingMessage(createIncomingMessageIntent(null));
        // startService returns before the service handles the intent, so the location manager may
        // hear of the start before the service has run onStartCommand.
        getLocationManager().onServiceStarted();
    }

    /**
     * Stops the service. Commands sent afterwards are dropped until the next start().
     */
    public static void stop() {
        // Cleared before stopService, so commands sent during the stop are refused on the app
        // side.
        isStarted = false;
        Context context = PlatformUtilities.getContext();
        // stopService leads to onDestroy, which cancels the alarm and stops the socket and the
        // location.
        context.stopService(new Intent(context, Service.class));
    }

    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * Puts the service in the foreground, with its notification, while the activity is paused.
     */
    public static void setForeground() {
        // Like every command, it is dropped while isStarted is false.
        sendIncomingMessage(ACTION_SET_FOREGROUND);
    }

    public static void unsetForeground() {
        sendIncomingMessage(ACTION_UNSET_FOREGROUND);
    }

    /**
     * The app's socket, which runs in the service.
     */
    public static synchronized ServicePublicSocketInterface getSocketInterface() {
        if (socketInterface == null) {
            socketInterface = new ServicePublicSocketInterface();
        }
        return socketInterface;
    }

    /**
     * The app's location manager, which runs in the service.
     */
    public static synchronized ServicePublicLocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new ServicePublicLocationManager();
        }
        return locationManager;
    }

    /**
     * A command intent for this service; a null action only keeps it running.
     */
    public static Intent createIncomingMessageIntent(String action) {
        // The explicit component keeps the intent inside this app.
        Intent intent = new Intent(PlatformUtilities.getContext(), Service.class);
        if (action != null) {
            intent.setAction(action);
        }
        return intent;
    }

    /**
     * Sends the command to the started service. False if the service is not started or cannot be
     * started.
     */
    public static boolean sendIncomingMessage(Intent intent) {
        return sendIncomingMessage(intent, false, false);
    }

    public static boolean sendIncomingMessage(String action) {
        return sendIncomingMessage(createIncomingMessageIntent(action), false, false);
    }

    /**
     * @param isForced send even if this process did not start the service (the alarm's receiver
     * may run in a new process while the service runs on).
     * @param isWakeful keep the CPU on for a while so the service gets to handle the command.
     */
    public static boolean sendIncomingMessage(String action, boolean isForced, boolean isWakeful) {
        return sendIncomingMessage(createIncomingMessageIntent(action), isForced, isWakeful);
    }

    private static boolean sendIncomingMessage(Intent intent, boolean isForced, boolean isWakeful) {
        // A null intent, or a service not started with isForced false, returns false without any
        // system call.
        if ((intent == null) || !(isStarted || isForced)) {
            return false;
        }
        Context context = PlatformUtilities.getContext();
        if (isWakeful) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // PARTIAL_WAKE_LOCK keeps only the CPU on; the timed acquire lets it go after
                // WAKE_LOCK_TIMEOUT, 10 seconds, whether or not the command was handled by then.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":service");
                wakeLock.acquire(WAKE_LOCK_TIMEOUT);
            }
        }
        // startService returns the service's component name, or null if the service cannot be
        // found, which gives false.
        return context.startService(intent) != null;
    }

    /**
     * An event broadcast for the app, or null without a service or action.
     */
    public static Intent createOutgoingMessageIntent(Service service, String action) {
        if ((service == null) || Utilities.isStringEmpty(action, false)) {
            return null;
        }
        Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this package, so only this app's receivers get it.
        intent.setPackage(service.getPackageName());
        return intent;
    }

    public static boolean sendOutgoingMessage(Service service, Intent intent) {
        if ((service == null) || (intent == null)) {
            return false;
        }
        // sendBroadcast returns at once; true means only that the intent was handed to Android.
        service.sendBroadcast(intent);
        return true;
    }

    public static boolean sendOutgoingMessage(Service service, String action) {
        return sendOutgoingMessage(service, createOutgoingMessageIntent(service, action));
    }

    /**
     * Registers the receiver for the service's broadcasts, which come only from this package.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a receiver registered at run time can be marked RECEIVER_NOT_EXPORTED,
        // so broadcasts from other apps never reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and PlatformUtilities.getContext see the service while the
        // local objects are being built.
        instance = this;
        localSocketInterface = new ServiceLocalSocketInterface(this);
        localLocationManager = new ServiceLocalLocationManager(this);
    }

    /**
     * Hands each command to the service's socket or location manager.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled like one without an action.
        String action = (intent == null) ? null : intent.getAction();
        Utilities.log("Service.onStartCommand():action=" + action);
        if (action == null) {
            // FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so each new alarm
            // replaces the previous one instead of adding another.
            scheduleAlarm();
            // With START_NOT_STICKY Android does not restart the service by itself after killing
            // it; only the next intent sent to it, such as an alarm's, starts it again.
            return START_NOT_STICKY;
        }
        switch (action) {
            case ServicePublicSocketInterface.Actions.Start.Name: {
                ServerDataList serverDataList = null;
                // The server list travels as text and is parsed here; without the extra, start
                // gets null.
                String text = intent.getStringExtra(ServicePublicSocketInterface.Actions.Start.Extras.ServerDataList);
                if (text != null) {
                    serverDataList = new ServerDataList();
                    serverDataList.parse(text);
                }
                localSocketInterface.start(serverDataList, null);
                break;
            }
            case ServicePublicSocketInterface.Actions.Write.Name:
                localSocketInterface.write(intent.getStringExtra(ServicePublicSocketInterface.Actions.Write.Extras.Message));
                break;
            case ServicePublicSocketInterface.Actions.SendValidMessageReceived.Name:
                localSocketInterface.sendValidMessageReceived();
                break;
            case ServicePublicSocketInterface.Actions.PassLoginSuccessValue.Name:
                // Missing boolean extras read as false.
                localSocketInterface.passLoginSuccessValue(intent.getBooleanExtra(ServicePublicSocketInterface.Actions.PassLoginSuccessValue.Extras.Value, false));
                break;
            case ServicePublicSocketInterface.Actions.Stop.Name:
                localSocketInterface.stop(intent.getBooleanExtra(ServicePublicSocketInterface.Actions.Stop.Extras.IsFinal, false));
                break;
            case ServicePublicSocketInterface.Actions.StartTracking.Name:
                localSocketInterface.startTracking(
                        intent.getLongExtra(ServicePublicSocketInterface.Actions.StartTracking.Extras.UpdateInterval, 0),
                        intent.getLongExtra(ServicePublicSocketInterface.Actions.StartTracking.Extras.LogUpdateInterval, 0));
                break;
            case ServicePublicSocketInterface.Actions.StopTracking.Name:
                localSocketInterface.stopTracking();
                break;
            case ServicePublicLocationManager.Actions.AddListener.Name:
                // Missing extras take defaults: medium accuracy, interval 0, and both flags false.
                localLocationManager.addListener(new LocationRequest(
                        intent.getIntExtra(ServicePublicLocationManager.Actions.AddListener.Extras.RequestPriority, LocationRequest.PRIORITY_MEDIUM_ACCUARCY),
                        intent.getLongExtra(ServicePublicLocationManager.Actions.AddListener.Extras.RequestInterval, 0),
                        intent.getBooleanExtra(ServicePublicLocationManager.Actions.AddListener.Extras.RequestDoSendAll, false),
                        intent.getBooleanExtra(ServicePublicLocationManager.Actions.AddListener.Extras.RequestIsPassive, false)),
                        intent.getStringExtra(ServicePublicLocationManager.Actions.AddListener.Extras.ListenerName));
                break;
            case ServicePublicLocationManager.Actions.RemoveListener.Name:
                localLocationManager.removeListener(intent.getStringExtra(ServicePublicLocationManager.Actions.RemoveListener.Extras.ListenerName));
                break;
            case ServicePublicLocationManager.Actions.AddProviderStateListener.Name:
                localLocationManager.addProviderStateListener(intent.getStringExtra(ServicePublicLocationManager.Actions.AddProviderStateListener.Extras.ListenerName));
                break;
            case ServicePublicLocationManager.Actions.RemoveProviderStateListener.Name:
                localLocationManager.removeProviderStateListener(intent.getStringExtra(ServicePublicLocationManager.Actions.RemoveProviderStateListener.Extras.ListenerName));
                break;
            case ServicePublicLocationManager.Actions.GetLastLocation.Name:
                localLocationManager.getLastLocationAsync(intent.getStringExtra(ServicePublicLocationManager.Actions.GetLastLocation.Extras.UUID));
                break;
            case ServicePublicLocationManager.Actions.Refresh.Name:
                localLocationManager.refresh();
                break;
            case ServicePublicLocationManager.Actions.Stop.Name:
                localLocationManager.stop();
                break;
            case ACTION_SET_FOREGROUND:
                // startForeground shows the notification and marks the service as foreground, so
                // from Android 8 it is not stopped while the activity is paused.
                startForeground(NOTIFICATION_ID, createNotification());
                break;
            case ACTION_UNSET_FOREGROUND:
                // true also removes the notification.
                stopForeground(true);
                break;
        }
        // Unknown actions fall through the switch and are ignored.
        return START_NOT_STICKY;
    }

    /**
     * Stops the socket and the location, and the alarm with them.
     */
    @Override
    public void onDestroy() {
        // Cancelling the alarm ends the keep-alive chain before the socket and location are
        // stopped.
        cancelAlarm();
        localSocketInterface.stop(true);
        localLocationManager.stop();
        stopForeground(true);
        // Cleared after the service's own cleanup, so getInstance returns null once the service is
        // destroyed.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: all traffic goes through start intents one way and package-restricted
        // broadcasts the other.
        return null;
    }

    /**
     * The notification of the foreground service; a tap opens the app.
     */
    private Notification createNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the notification without sound.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    PlatformUtilities.getApplicationName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent activityIntent = new Intent(this, MainActivity.class);
        return builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(PlatformUtilities.getApplicationName())
                .setContentIntent(PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
    }

    private PendingIntent getAlarmIntent() {
        // The same request code, component and flags on every call give the same PendingIntent, so
        // cancelAlarm cancels exactly what scheduleAlarm set.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The next alarm, ALARM_INTERVAL from now, also in the device's idle mode.
     */
    private void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // elapsedRealtime keeps counting while the device sleeps, so the alarm comes 60 seconds
        // later in real time, and the WAKEUP type wakes the device for it.
        long triggerAtMillis = SystemClock.elapsedRealtime() + ALARM_INTERVAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setAndAllowWhileIdle may also fire in Doze, where Android limits how often; before
            // Android 6 the plain set is used.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, getAlarmIntent());
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, getAlarmIntent());
        }
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent());
    }
}
