/*
 * Client-side counterpart of the service location manager. Each ILocationManager call becomes an
 * incoming message intent for the service, named by the Actions constants, and this object
 * registers itself as a broadcast receiver for the Events replies that ServiceLocalLocationManager
 * sends. Listeners and provider state listeners are kept in maps by name, and last-location
 * callbacks by a random uuid, so onReceive can route each reply to its target. The receiver is
 * registered lazily by the first add or request and removed by stop. Every parsed location update
 * also refreshes a cached last location, which getLastLocation reads.
 */
package com.garmeza.mobilauto.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garmeza.mobilauto.Location;
import com.garmeza.mobilauto.PlatformUtilities;
import com.garmeza.mobilauto.Service;
import com.garmeza.mobilauto.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServicePublicLocationManager extends BroadcastReceiver implements ILocationManager {
    /**
     * Name used by the passive subscription from onServiceStarted. No local listener is stored
     * under it, so its updates only refresh the cached last location.
     */
    public static final String PassiveLocationListener = "ServicePublicLocationManager.PASSIVE";

    /**
     * Command intents sent to the service; each nested Extras class lists the keys that command
     * carries.
     */
    public static class Actions {
        public static class GetLastLocation {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.GET_LAST_LOCATION";
            public static class Extras {
                public static final String UUID = "uiid";
            };
        };
        public static class AddListener {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.ADD_LISTENER";
            /**
             * Priority and interval are put only when a request is given. isPassive is put only
             * for the passive subscription.
             */
            public static class Extras {
                public static final String ListenerName = "listenerName";
                public static final String RequestPriority = "requestPriority";
                public static final String RequestInterval = "requestInterval";
                public static final String RequestDoSendAll = "doSendAll";
                public static final String RequestIsPassive = "isPassive";
            };
        };
        public static class RemoveListener {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.REMOVE_LISTENER";
            public static class Extras {
                public static final String ListenerName = "listenerName";
            };
        };
        public static class AddProviderStateListener {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.ADD_PROVIDER_STATE_LISTENER";
            public static class Extras {
                public static final String ListenerName = "listenerName";
            };
        };
        public static class RemoveProviderStateListener {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.REMOVE_PROVIDER_STATE_LISTENER";
            public static class Extras {
                public static final String ListenerName = "listenerName";
            };
        };
        public static class Refresh {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.REFRESH";
        };
        public static class Stop {
            public static final String Name = "com.garmeza.mobilauto.Service.Location.STOP";
        };
    };
    /**
     * Reply intents handled by onReceive. The listener name and uuid keys reuse the request keys,
     * so a name sent with AddListener comes back under the same extra.
     */
    public static class Events {
        public static class Actions {
            public static class OnLocationUpdated {
                public static final String Name = "com.garmeza.mobilauto.Service.LocationListener.LOCATION_UPDATED";
                public static class Extras {
                    public static final String ListenerName = ServicePublicLocationManager.Actions.AddListener.Extras.ListenerName;
                    public static final String Location = "location";
                };
            };
            public static class OnProviderStateChanged {
                public static final String Name = "com.garmeza.mobilauto.Service.LocationListener.PROVIDER_STATE_CHANGED";
                public static class Extras {
                    public static final String ListenerName = ServicePublicLocationManager.Actions.AddListener.Extras.ListenerName;
                    public static final String ProviderName = "providerName";
                    public static final String State = "state";
                };
            };
            public static class OnLastLocationCallback {
                public static final String Name = "com.garmeza.mobilauto.Service.LocationListener.LAST_LOCATION_CALLBACK";
                public static class Extras {
                    public static final String UUID = ServicePublicLocationManager.Actions.GetLastLocation.Extras.UUID;
                    public static final String Location = "location";
                };
            };
        };
    };

    /**
     * One listener per name; adding the same name again replaces the entry. onReceive reads it
     * under the map's own lock.
     */
    private final Map<String,ILocationListener> listenerMap = new HashMap<String,ILocationListener>();
    /**
     * Filled from every parsed update. The object itself serves as the lock and is never replaced,
     * only overwritten through set.
     */
    private final Location lastLocation = new Location();
    /**
     * Pending getLastLocationAsync callbacks, keyed by uuid. An entry stays until a reply with
     * that uuid arrives or stop clears the map.
     */
    private final Map<String,ILastLocationCallback> lastLocationCallbackMap = new HashMap<String,ILastLocationCallback>();
    private final Map<String,ILocationProviderStateListener> providerStateListenerMap = new HashMap<String,ILocationProviderStateListener>();

    /**
     * Set when registerReceiver finds a context and cleared by unregisterReceiver. While it is
     * null, the next add or request registers again.
     */
    private Context receiverContext = null;

    public ServicePublicLocationManager() {
    }

    /**
     * Subscribes a passive listener with no request and no local listener object. doSendAll is
     * true for it.
     */
    public void onServiceStarted() {
        addListener(null, null, true);
    }

    @Override
    public boolean addListener(final LocationRequest request, final ILocationListener listener) {
        return addListener(request, listener, false);
    }
    private boolean addListener(final LocationRequest request, final ILocationListener listener, final boolean isPassiveListener) {
        // Only the passive path may omit the listener and the request.
        if (!isPassiveListener && ((listener == null) || (request == null))) {
            return false;
        }

        // A given listener always supplies its own name, even on the passive path. Only a missing
        // listener on the passive path falls back to PassiveLocationListener.
        String listenerName = listener == null ? (isPassiveListener ? PassiveLocationListener : null) : listener.getLocationListenerName();

        if (Utilities.isStringEmpty(listenerName, false)) {
            return false;
        }

        final Intent intent = Service.createIncomingMessageIntent(Actions.AddListener.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.AddListener.Extras.ListenerName, listenerName);

        if (request != null) {
            intent.putExtra(Actions.AddListener.Extras.RequestPriority, request.getPriority());
            intent.putExtra(Actions.AddListener.Extras.RequestInterval, request.getInterval());
        }
        // doSendAll comes from the request when there is one. Without a request, it is true only
        // for the passive subscription.
        intent.putExtra(Actions.AddListener.Extras.RequestDoSendAll, request == null ? isPassiveListener : request.isSendAll());

        if (isPassiveListener) {
            intent.putExtra(Actions.AddListener.Extras.RequestIsPassive, isPassiveListener);
        }

        // The map entry is stored before the command is sent, so an update that arrives right
        // after it can be routed.
        if (listener != null) {
            synchronized (this.listenerMap) {
                this.listenerMap.put(listenerName, listener);
            }
        }

        // Registering before sending lets this receiver catch the events that follow the command.
        if (this.receiverContext == null) {
            registerReceiver();
        }

        return Service.sendIncomingMessage(intent);
    }

    /**
     * The entry leaves the map before the service is told. Updates still arriving for this name
     * are then ignored by onReceive because the lookup fails.
     */
    @Override
    public boolean removeListener(final ILocationListener listener) {
        if (listener == null) {
            return false;
        }

        final String listenerName = listener.getLocationListenerName();
        if (Utilities.isStringEmpty(listenerName, false)) {
            return false;
        }

        final Intent intent = Service.createIncomingMessageIntent(Actions.RemoveListener.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.RemoveListener.Extras.ListenerName, listenerName);

        synchronized (this.listenerMap) {
            this.listenerMap.remove(listenerName);
        }

        return Service.sendIncomingMessage(intent);
    }

    @Override
    public com.garmeza.mobilauto.Location getLastLocation() {
        synchronized (this.lastLocation) {
            // A copy is returned, so a later setLastLocation does not change it under the caller. A
            // cached location that is not valid reads as null.
            return this.lastLocation.isValid() ? new com.garmeza.mobilauto.Location(this.lastLocation) : null;
        }
    }
    /**
     * A null location is ignored and keeps the old value.
     */
    public void setLastLocation(final com.garmeza.mobilauto.Location location) {
        if (location == null) {
            return;
        }

        synchronized (this.lastLocation) {
            this.lastLocation.set(location);
        }
    }

    /**
     * Each call keys its callback by a fresh random uuid, so overlapping requests are answered
     * separately. The reply arrives later through onReceive, never within this call.
     */
    @Override
    public boolean getLastLocationAsync(final ILastLocationCallback callback) {
        if (callback == null) {
            return false;
        }

        final Intent intent = Service.createIncomingMessageIntent(Actions.GetLastLocation.Name);
        if (intent == null) {
            return false;
        }

        final String uuid = UUID.randomUUID().toString();
        intent.putExtra(Actions.GetLastLocation.Extras.UUID, uuid);

        synchronized (this.lastLocationCallbackMap) {
            this.lastLocationCallbackMap.put(uuid, callback);
        }

        if (this.receiverContext == null) {
            registerReceiver();
        }

        return Service.sendIncomingMessage(intent);
    }

    /**
     * Stores the listener by name and registers the receiver before telling the service, the same
     * order as addListener.
     */
    @Override
    public boolean addProviderStateListener(final ILocationProviderStateListener listener) {
        if (listener == null) {
            return false;
        }

        final String listenerName = listener.getLocationProviderStateListenerName();
        if (Utilities.isStringEmpty(listenerName, false)) {
            return false;
        }

        final Intent intent = Service.createIncomingMessageIntent(Actions.AddProviderStateListener.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.AddProviderStateListener.Extras.ListenerName, listenerName);

        synchronized (this.providerStateListenerMap) {
            this.providerStateListenerMap.put(listenerName, listener);
        }

        if (this.receiverContext == null) {
            registerReceiver();
        }

        return Service.sendIncomingMessage(intent);
    }
    /**
     * Removes the map entry first, so state changes still in flight for this name are dropped.
     */
    @Override
    public boolean removeProviderStateListener(final ILocationProviderStateListener listener) {
        if (listener == null) {
            return false;
        }

        final String listenerName = listener.getLocationProviderStateListenerName();
        if (Utilities.isStringEmpty(listenerName, false)) {
            return false;
        }

        final Intent intent = Service.createIncomingMessageIntent(Actions.RemoveProviderStateListener.Name);
        if (intent == null) {
            return false;
        }

        intent.putExtra(Actions.RemoveProviderStateListener.Extras.ListenerName, listenerName);

        synchronized (this.providerStateListenerMap) {
            this.providerStateListenerMap.remove(listenerName);
        }

        return Service.sendIncomingMessage(intent);
    }

    /**
     * Carries only the action name, with no extras.
     */
    @Override
    public boolean refresh() {
        return Service.sendIncomingMessage(Actions.Refresh.Name);
    }

    /**
     * Unregistering first means no reply is handled while the maps are being cleared. Pending
     * last-location callbacks are dropped without ever being called. Because receiverContext is
     * now null, a later add or request registers again.
     */
    @Override
    public boolean stop() {
        unregisterReceiver();

        synchronized (this.listenerMap) {
            this.listenerMap.clear();
        }

        synchronized (this.lastLocationCallbackMap) {
            this.lastLocationCallbackMap.clear();
        }

        synchronized (this.providerStateListenerMap) {
            this.providerStateListenerMap.clear();
        }

        return Service.sendIncomingMessage(Actions.Stop.Name);
    }

    /**
     * Matches only the three Events actions that onReceive handles.
     */
    private static IntentFilter getReceiverIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Events.Actions.OnLocationUpdated.Name);
        filter.addAction(Events.Actions.OnProviderStateChanged.Name);
        filter.addAction(Events.Actions.OnLastLocationCallback.Name);
        return filter;
    }

    /**
     * Unregistering first means a repeated call never leaves this receiver registered twice.
     */
    private void registerReceiver() {
        unregisterReceiver();

        // Prefers the Android application's context. It falls back to PlatformUtilities.getContext
        // when the application is not an ApplicationAndroid or has no Android instance.
        final com.garmeza.mobilauto.Application application = com.garmeza.mobilauto.Application.getInstance();
        if (application instanceof com.garmeza.mobilauto.ApplicationAndroid) {
            final android.app.Application androidApplication = ((com.garmeza.mobilauto.ApplicationAndroid) application).getApplicationInstance();
            if (androidApplication != null) {
                this.receiverContext = androidApplication.getApplicationContext();
            }
        }
        if (this.receiverContext == null) {
            this.receiverContext = PlatformUtilities.getContext();
        }

        // With no context, receiverContext stays null. The next add or request will try to
        // register again.
        if (this.receiverContext != null) {
            Service.registerReceiver(this.receiverContext, this, getReceiverIntentFilter());
        }
    }
    /**
     * Does nothing when not registered. Clearing the context marks the receiver as unregistered.
     */
    private void unregisterReceiver() {
        if (this.receiverContext != null) {
            Service.unregisterReceiver(this.receiverContext, this);
            this.receiverContext = null;
        }
    }

    /**
     * Routes each reply by its action to the map entry named in the intent. Replies with no
     * action, no key or no matching entry are ignored.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        final String actionName = intent.getAction();
        if (Utilities.isStringEmpty(actionName, false)) {
            return;
        }

        Utilities.log("ServicePublicLocationManager.onReceive():action=" + actionName);

        // Switch on the action string; any other action matches no case and has no effect.
        switch (actionName) {
            case Events.Actions.OnLastLocationCallback.Name: {
                final String uuid = intent.getStringExtra(Events.Actions.OnLastLocationCallback.Extras.UUID);
                if (Utilities.isStringEmpty(uuid, false)) {
                    return;
                }

                ILastLocationCallback callback = null;
                synchronized (this.lastLocationCallbackMap) {
                    // The callback is removed before its location is parsed, so a later duplicate
                    // reply for the same uuid finds nothing.
                    callback = this.lastLocationCallbackMap.remove(uuid);
                }
                if (callback == null) {
                    return;
                }

                // A reply without a location (none known) still answers the caller, with null.
                final Location location = new Location();
                callback.onLastLocation(location.parse(intent.getStringExtra(Events.Actions.OnLastLocationCallback.Extras.Location)) ? location : null);
                break;
            }
            case Events.Actions.OnProviderStateChanged.Name: {
                final String listenerName = intent.getStringExtra(Events.Actions.OnProviderStateChanged.Extras.ListenerName);
                if (Utilities.isStringEmpty(listenerName, false)) {
                    return;
                }

                ILocationProviderStateListener listener = null;
                synchronized (this.providerStateListenerMap) {
                    listener = this.providerStateListenerMap.get(listenerName);
                }
                if (listener == null) {
                    return;
                }

                // A missing state extra is read as TEMPORARILY_UNAVAILABLE from the codename1
                // LocationManager. The provider name is passed on as-is and may be null.
                listener.onLocationProviderStateChanged(
                        intent.getStringExtra(Events.Actions.OnProviderStateChanged.Extras.ProviderName),
                        intent.getIntExtra(Events.Actions.OnProviderStateChanged.Extras.State, com.codename1.location.LocationManager.TEMPORARILY_UNAVAILABLE));
                break;
            }
            case Events.Actions.OnLocationUpdated.Name: {
                // An update whose location fails to parse is dropped entirely and does not touch
                // the cache.
                final Location location = new Location();
                if (!location.parse(intent.getStringExtra(Events.Actions.OnLocationUpdated.Extras.Location))) {
                    return;
                }
                // The cache is updated before the listener lookup. Updates for names with no map
                // entry, such as the passive subscription, therefore still refresh
                // getLastLocation.
                setLastLocation(location);

                final String listenerName = intent.getStringExtra(Events.Actions.OnLocationUpdated.Extras.ListenerName);
                if (Utilities.isStringEmpty(listenerName, false)) {
                    return;
                }

                ILocationListener listener = null;
                synchronized (this.listenerMap) {
                    listener = this.listenerMap.get(listenerName);
                }
                if (listener == null) {
                    return;
                }

                listener.onLocationUpdated(location);
                break;
            }
        }
    }
};
