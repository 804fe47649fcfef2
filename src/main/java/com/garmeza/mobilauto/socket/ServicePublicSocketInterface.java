/*
 * Bridges socket operations to the Service class through intents, and relays socket events back as
 * broadcasts. Each outgoing call builds an intent with Service.createIncomingMessageIntent, adds
 * the extras named in Actions, and passes it to Service.sendIncomingMessage. start registers this
 * object as a receiver for every action in Events before sending, and stop unregisters it before
 * sending. onReceive turns each event broadcast into a call on the listener from
 * StatusForm.getInstance(), not on the listener passed to start, which is ignored. Both sides must
 * use the same action names and extra keys declared in the nested classes.
 */
package com.garmeza.mobilauto.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.garmeza.mobilauto.Application;
import com.garmeza.mobilauto.ApplicationAndroid;
import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.PlatformUtilities;
import com.garmeza.mobilauto.ServerData;
import com.garmeza.mobilauto.ServerDataList;
import com.garmeza.mobilauto.Service;
import com.garmeza.mobilauto.StatusForm;
import com.garmeza.mobilauto.Utilities;

public class ServicePublicSocketInterface extends BroadcastReceiver implements ISocket {
    /**
     * Context this receiver is currently registered with; null means it is not registered, which
     * is how unregisterReceiver knows whether there is anything to undo.
     */
    private Context receiverContext = null;

    /**
     * Command action names and extra keys sent towards the Service; the side that handles them
     * must read exactly these keys.
     */
    public static class Actions {
        public static class Start {
            public static final String Name = "com.garmeza.mobilauto.Service.Socket.START";
            public static class Extras {
                /**
                 * Holds the XML text made by PlatformUtilities.serializeXML from the list's
                 * serialized form; start leaves it out when the list is null.
                 */
                public static final String ServerDataList = "serverDataList";
            }
        }
        public static class Write {
            public static final String Name = "com.garmeza.mobilauto.Service.Socket.WRITE";
            public static class Extras {
                public static final String Message = "message";
            }
        }
        public static class SendValidMessageReceived {
            public static final String Name = "com.garmeza.mobilauto.Service.SEND_VALID_MESSAGE_RECEIVED";
        }
        public static class PassLoginSuccessValue {
            public static final String Name = "com.garmeza.mobilauto.Service.Socket.PASS_LOGIN_SUCCESS_VALUE";
            public static class Extras {
                public static final String Value = "value";
            }
        }
        public static class Stop {
            public static final String Name = "com.garmeza.mobilauto.Service.Socket.STOP";
            public static class Extras {
                public static final String IsFinal = "isFinal";
            }
        }
        public static class StartTracking {
            public static final String Name = "com.garmeza.mobilauto.Service.Socket.START_TRACKING";
            public static class Extras {
                public static final String UpdateInterval = "updateInterval";
                public static final String LogUpdateInterval = "logUpdateInterval";
            }
        }
        public static class StopTracking {
            public static final String Name = "com.garmeza.mobilauto.Service.Socket.STOP_TRACKING";
        }
    }

    /**
     * Event actions this object listens for; getReceiverIntentFilter adds all seven, and onReceive
     * has one case for each.
     */
    public static class Events {
        public static class Actions {
            public static class OnConnected {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.CONNECTED";
                public static class Extras {
                    public static final String DoShowWarning = "doShowWarning";
                }
            }
            public static class OnMessageReceived {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.MESSAGE_RECEIVED";
                public static class Extras {
                    public static final String Message = "message";
                    /**
                     * When true the text is not in the intent but in a shared-preferences file,
                     * under ServiceLocalSocketInterface.LARGE_MESSAGE_PREFERENCES_KEY.
                     */
                    public static final String IsLarge = "isLarge";
                    public static final String IsSpecial = "isSpecial";
                }
            }
            public static class OnDisconnected {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.DISCONNECTED";
                public static class Extras {
                    public static final String WasConnected = "wasConnected";
                }
            }
            public static class OnConnectionWarning {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.CONNECTION_WARNING";
            }
            public static class OnFailure {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.FAILURE";
            }
            public static class OnServerDataListUpdated {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.SERVER_DATA_LIST_UPDATED";
                public static class Extras {
                    public static final String List = "list";
                }
            }
            public static class OnServerDataSetInitial {
                public static final String Name = "com.garmeza.mobilauto.Service.SocketListener.SERVER_DATA_SET_INITIAL";
                public static class Extras {
                    public static final String Data = "data";
                }
            }
        }
    }

    @Override
    public boolean start(ServerDataList serverDataList, ISocketListener socketListener) {
        // If no intent can be built, start returns false before registering, so a failed start
        // leaves no receiver behind.
        Intent intent = Service.createIncomingMessageIntent(Actions.Start.Name);
        if (intent == null) { return false; }

        // Registers before sending so the receiver is already listening when the Service answers
        // the start command.
        registerReceiver();

        if (serverDataList != null) {
            intent.putExtra(Actions.Start.Extras.ServerDataList, PlatformUtilities.serializeXML(serverDataList.serialize()));
        }

        return Service.sendIncomingMessage(intent);
    }

    @Override
    public boolean write(Message message) {
        // A null message gives false; otherwise it is serialized and sent through the string
        // overload.
        if (message == null) { return false; }

        return write(message.serialize());
    }

    @Override
    public boolean write(String data) {
        // Empty data is rejected before any intent is built or anything is logged.
        if (Utilities.isStringEmpty(data, false)) { return false; }

        Utilities.log("ServicePublicSocketInterface.write(message=" + data + ")");

        Intent intent = Service.createIncomingMessageIntent(Actions.Write.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.Write.Extras.Message, data);

        return Service.sendIncomingMessage(intent);
    }

    @Override
    public boolean sendValidMessageReceived() {
        // The name-only overload of sendIncomingMessage is used because this command carries no
        // extras.
        return Service.sendIncomingMessage(Actions.SendValidMessageReceived.Name);
    }

    @Override
    public boolean passLoginSuccessValue(boolean success) {
        Intent intent = Service.createIncomingMessageIntent(Actions.PassLoginSuccessValue.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.PassLoginSuccessValue.Extras.Value, success);

        return Service.sendIncomingMessage(intent);
    }

    @Override
    public boolean stop(boolean isFinal) {
        // Unregisters before building the intent, so even when this returns false because no
        // intent could be built, no further events reach the listener.
        unregisterReceiver();

        Intent intent = Service.createIncomingMessageIntent(Actions.Stop.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.Stop.Extras.IsFinal, isFinal);

        return Service.sendIncomingMessage(intent);
    }

    @Override
    public boolean startTracking(long updateInterval, long logUpdateInterval) {
        Intent intent = Service.createIncomingMessageIntent(Actions.StartTracking.Name);
        if (intent == null) {
            return false;
        }

        // Both intervals go through unchanged as long extras; no range check is made here.
        intent.putExtra(Actions.StartTracking.Extras.UpdateInterval, updateInterval);
        intent.putExtra(Actions.StartTracking.Extras.LogUpdateInterval, logUpdateInterval);

        return Service.sendIncomingMessage(intent);
    }

    @Override
    public boolean stopTracking() {
        return  Service.sendIncomingMessage(Actions.StopTracking.Name);
    }

    /**
     * Any new event action must be added here as well as handled in onReceive, or it will never be
     * delivered.
     */
    private static IntentFilter getReceiverIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Events.Actions.OnConnected.Name);
        intentFilter.addAction(Events.Actions.OnMessageReceived.Name);
        intentFilter.addAction(Events.Actions.OnDisconnected.Name);
        intentFilter.addAction(Events.Actions.OnConnectionWarning.Name);
        intentFilter.addAction(Events.Actions.OnFailure.Name);
        intentFilter.addAction(Events.Actions.OnServerDataListUpdated.Name);
        intentFilter.addAction(Events.Actions.OnServerDataSetInitial.Name);
        return intentFilter;
    }

    private void registerReceiver() {
        // Unregisters first so a repeated start never leaves the receiver registered twice or
        // under an old context.
        unregisterReceiver();

        // Prefers the Android application context when the app object is an ApplicationAndroid;
        // otherwise it falls back to PlatformUtilities.getContext().
        Application application = Application.getInstance();
        if (application instanceof ApplicationAndroid) {
            android.app.Application androidApplication = ((ApplicationAndroid) application).getApplicationInstance();
            if (androidApplication != null) {
                receiverContext = androidApplication.getApplicationContext();
            }
        }

        if (receiverContext == null) { receiverContext = PlatformUtilities.getContext(); }

        // With no context at all, nothing is registered, yet start still sends its command, so
        // events would not be received.
        if (receiverContext != null) {
            Service.registerReceiver(receiverContext, this, getReceiverIntentFilter());
        }
    }

    private void unregisterReceiver() {
        if (receiverContext != null) {
            Service.unregisterReceiver(receiverContext, this);
            // Cleared after unregistering, so calling stop twice unregisters only once.
            receiverContext = null;
        }
    }

    private ISocketListener getInternalSocketListener() {
        // Every case in onReceive checks this result for null, so events are dropped while no
        // StatusForm instance exists.
        return StatusForm.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action ends handling at once.
        if (intent == null) { return; }

        String action = intent.getAction();
        if (Utilities.isStringEmpty(action, false)) { return; }
        Utilities.log("PTNPNH:ServicePublicSocketInterface.onReceive():action=" + action);

        switch (action) {
            case Events.Actions.OnServerDataSetInitial.Name:
            {
                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    ServerData serverData = new ServerData();
                    // The listener is only told when parsing succeeds; a missing or malformed
                    // extra silently drops the event.
                    if (serverData.parse(intent.getStringExtra(Events.Actions.OnServerDataSetInitial.Extras.Data))) {
                        socketListener.onSocketServerDataSetInitial(serverData);
                    }
                }
                break;
            }
            case Events.Actions.OnServerDataListUpdated.Name:
            {
                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    ServerDataList serverDataList = new ServerDataList();
                    // Same rule as above: a list that fails to parse is never passed on.
                    if (serverDataList.parse(intent.getStringExtra(Events.Actions.OnServerDataListUpdated.Extras.List))) {
                        socketListener.onSocketServerDataListUpdated(serverDataList);
                    }
                }
                break;
            }
            case Events.Actions.OnFailure.Name:
            {
                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    socketListener.onSocketFailure();
                }
                break;
            }
            case Events.Actions.OnConnectionWarning.Name:
            {
                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    socketListener.onSocketConnectionWarning();
                }
                break;
            }
            case Events.Actions.OnDisconnected.Name:
            {
                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    // If the extra is missing, wasConnected is reported as false.
                    socketListener.onSocketDisconnected(intent.getBooleanExtra(Events.Actions.OnDisconnected.Extras.WasConnected, false));
                }
                break;
            }
            case Events.Actions.OnMessageReceived.Name:
            {
                String message;
                // Large messages are read from the shared-preferences file named by
                // ServiceLocalSocketInterface, then the key is removed with a synchronous commit
                // so a later large message cannot be confused with this one. If the key is absent
                // the message is null and is still passed to the listener.
                if (intent.getBooleanExtra(Events.Actions.OnMessageReceived.Extras.IsLarge, false)) {
                    String preferencesName = ServiceLocalSocketInterface.getLargeMessagePreferencesFile(context);
                    SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                    message = sharedPreferences.getString(ServiceLocalSocketInterface.LARGE_MESSAGE_PREFERENCES_KEY, null);
                    sharedPreferences.edit().remove(ServiceLocalSocketInterface.LARGE_MESSAGE_PREFERENCES_KEY).commit();
                }
                else {
                    message = intent.getStringExtra(Events.Actions.OnMessageReceived.Extras.Message);
                }
                // Logs the length first, using 0 for a null message.
                Utilities.log("PTNPNH:ServicePublicSocketInterface.onReceive.onSocketMessageReceived(message=" + (message == null ? 0 : message.length()) + "/" + message + ")");

                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    // isSpecial defaults to false when the sender omits it.
                    socketListener.onSocketMessageReceived(message, intent.getBooleanExtra(Events.Actions.OnMessageReceived.Extras.IsSpecial, false));
                }
                break;
            }
            case Events.Actions.OnConnected.Name:
            {
                ISocketListener socketListener = getInternalSocketListener();
                if (socketListener != null) {
                    socketListener.onSocketConnected(intent.getBooleanExtra(Events.Actions.OnConnected.Extras.DoShowWarning, false));
                }
                break;
            }
        }
    }
}
