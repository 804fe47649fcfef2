/*
 * Runs on the service side of the location messaging. Callers name a location listener, a provider
 * state listener or a last-location request by a string. Each name is wrapped in a private
 * listener or callback object, and that wrapper turns events into outgoing message intents for the
 * service to send. The listener wrappers are kept one per name in two vectors, each guarded by
 * synchronizing on the vector itself. The string methods pass the wrapper to this class's own
 * ILocationManager methods, which forward to an internal LocationManager created on the first add.
 * stop clears both vectors and discards the internal manager, so a later add starts a fresh one.
 */
package com.garmeza.mobilauto.location;

import android.content.Intent;

import com.garmeza.mobilauto.Comparator;
import com.garmeza.mobilauto.Location;
import com.garmeza.mobilauto.PlatformUtilities;
import com.garmeza.mobilauto.Service;
import com.garmeza.mobilauto.Utilities;

import java.util.Vector;

public class ServiceLocalLocationManager implements ILocationManager {
    /**
     * Every wrapper reads this through the outer instance, so all events are sent on behalf of
     * this one service.
     */
    private Service service = null;

    public ServiceLocalLocationManager(final Service service) {
        this.service = service;
    }

    /**
     * Registered with the internal manager for one named location listener. Each update it
     * receives becomes an OnLocationUpdated intent carrying its name and the location serialized
     * to XML. The onReceive of ServicePublicLocationManager parses that XML back.
     */
    private class LocalLocationListener implements ILocationListener {
        private String name = null;

        private LocalLocationListener(final String name) {
            this.name = name;
        }

        @Override
        public void onLocationUpdated(final Location location) {
            // Updates are dropped without any message when the wrapper has no name, or the
            // location is null or not valid, so an OnLocationUpdated intent always carries a
            // usable location.
            if (Utilities.isStringEmpty(this.name, false) || (location == null) || location.isValid() == false) {
                return;
            }

            final Intent intent = Service.createOutgoingMessageIntent(ServiceLocalLocationManager.this.service, ServicePublicLocationManager.Events.Actions.OnLocationUpdated.Name);
            // Without an intent there is nothing to send, so the update is skipped rather than
            // reported.
            if (intent == null) {
                return;
            }

            intent.putExtra(ServicePublicLocationManager.Events.Actions.OnLocationUpdated.Extras.ListenerName, this.name);
            intent.putExtra(ServicePublicLocationManager.Events.Actions.OnLocationUpdated.Extras.Location, PlatformUtilities.serializeXML(location.serialize()));

            Service.sendOutgoingMessage(ServiceLocalLocationManager.this.service, intent);
        }

        @Override
        public String getLocationListenerName() {
            return this.name;
        }

        /**
         * The hash follows the name so it agrees with the name-based equals. A wrapper with an
         * empty name falls back to identity hashing.
         */
        @Override
        public int hashCode() {
            return Utilities.isStringEmpty(this.name, false) ? super.hashCode() : this.name.hashCode();
        }

        /**
         * Comparing two wrappers goes through the String branch with the other wrapper's name. For
         * example, a stored wrapper named "nav" and a fresh probe named "nav" are equal, which is
         * what lets Vector.indexOf and remove find the stored one. A wrapper whose name is null
         * matches nothing through the String branch, because null is not an instance of String.
         */
        @Override
        public boolean equals(final Object object) {
            if (object instanceof LocalLocationListener) {
                return equals(((LocalLocationListener) object).name);
            } else if (object instanceof String) {
                // A wrapper with an empty name equals no string, so it never matches another
                // wrapper either.
                return Utilities.isStringEmpty(this.name, false) ? false : Comparator.compare(this.name, (String) object) == Comparator.RESULT_EQUAL;
            } else {
                return super.equals(object);
            }
        }
    };
    /**
     * One-shot callback tied to a uuid chosen by the caller. It answers with an
     * OnLastLocationCallback intent carrying that uuid, so the requester can match the reply to
     * its pending request.
     */
    private class LocalLastLocationCallback implements ILastLocationCallback {
        private String uuid = null;

        private LocalLastLocationCallback(final String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void onLastLocation(final Location lastLocation) {
            if (Utilities.isStringEmpty(this.uuid, false)) {
                return;
            }

            final Intent intent = Service.createOutgoingMessageIntent(ServiceLocalLocationManager.this.service, ServicePublicLocationManager.Events.Actions.OnLastLocationCallback.Name);
            if (intent == null) {
                return;
            }

            intent.putExtra(ServicePublicLocationManager.Events.Actions.OnLastLocationCallback.Extras.UUID, this.uuid);
            // The uuid is always sent, but the location extra is added only when a location is
            // known and valid. Without it, the receiving onReceive hands null to its callback.
            if ((lastLocation != null) && lastLocation.isValid()) {
                intent.putExtra(ServicePublicLocationManager.Events.Actions.OnLastLocationCallback.Extras.Location, PlatformUtilities.serializeXML(lastLocation.serialize()));
            }

            Service.sendOutgoingMessage(ServiceLocalLocationManager.this.service, intent);
        }
    };
    /**
     * Wrapper for one named provider state listener. Each state change becomes an
     * OnProviderStateChanged intent with the listener name, the provider name and the integer
     * state.
     */
    private class LocalProviderStateListener implements ILocationProviderStateListener {
        private String name = null;

        private LocalProviderStateListener(final String name) {
            this.name = name;
        }

        @Override
        public String getLocationProviderStateListenerName() {
            return this.name;
        }

        @Override
        public void onLocationProviderStateChanged(final String providerName, final int newState) {
            // Logged before the name check, so changes seen by a nameless wrapper still appear in
            // the log.
            Utilities.log("PTNPNH:LocalProviderStateListener.onLocationProviderStateChanged(providerName=" +
                    providerName + ";newState=" + newState + "):name=" + this.name);

            if (Utilities.isStringEmpty(this.name, false)) {
                return;
            }

            final Intent intent = Service.createOutgoingMessageIntent(ServiceLocalLocationManager.this.service, ServicePublicLocationManager.Events.Actions.OnProviderStateChanged.Name);
            if (intent == null) {
                return;
            }

            intent.putExtra(ServicePublicLocationManager.Events.Actions.OnProviderStateChanged.Extras.ListenerName, this.name);
            intent.putExtra(ServicePublicLocationManager.Events.Actions.OnProviderStateChanged.Extras.ProviderName, providerName);
            intent.putExtra(ServicePublicLocationManager.Events.Actions.OnProviderStateChanged.Extras.State, newState);

            Service.sendOutgoingMessage(ServiceLocalLocationManager.this.service, intent);
        }

        // Listeners are matched by name so that lookups in the vector find them
        @Override
        public int hashCode() {
            return Utilities.isStringEmpty(this.name, false) ? super.hashCode() : this.name.hashCode();
        }

        /**
         * Same name-based matching as LocalLocationListener.equals. findProviderStateListenerSafe
         * relies on it through indexOf.
         */
        @Override
        public boolean equals(final Object object) {
            if (object instanceof LocalProviderStateListener) {
                return equals(((LocalProviderStateListener) object).name);
            } else if (object instanceof String) {
                return Utilities.isStringEmpty(this.name, false) ? false : Comparator.compare(this.name, (String) object) == Comparator.RESULT_EQUAL;
            } else {
                return super.equals(object);
            }
        }
    };

    /**
     * Created lazily by getInternalLocationManager(true) and set back to null by stop. While it is
     * null, remove and refresh return false, and getLastLocation returns null.
     */
    private ILocationManager internalLocationManager = null;

    private ILocationManager getInternalLocationManager() {
        return getInternalLocationManager(false);
    }

    /**
     * Creates a LocationManager first only when willCreate is true. The add and async paths pass
     * true; the remove, refresh and query paths pass false, so they never start location work.
     */
    public ILocationManager getInternalLocationManager(final boolean willCreate) {
        if ((this.internalLocationManager == null) && willCreate) {
            this.internalLocationManager = new LocationManager();
        }
        return this.internalLocationManager;
    }

    @Override
    public boolean addListener(final LocationRequest request, final ILocationListener listener) {
        if ((request == null) || (listener == null)) {
            return false;
        }

        final ILocationManager locationManager = getInternalLocationManager(true);
        if (locationManager != null) {
            locationManager.addListener(request, listener);
            return true;
        }

        return false;
    }

    @Override
    public boolean removeListener(final ILocationListener listener) {
        if (listener == null) {
            return false;
        }

        final ILocationManager locationManager = getInternalLocationManager();
        if (locationManager != null) {
            locationManager.removeListener(listener);
            return true;
        }

        return false;
    }

    @Override
    public Location getLastLocation() {
        final ILocationManager locationManager = getInternalLocationManager();
        if (locationManager != null) {
            return locationManager.getLastLocation();
        }

        return null;
    }

    @Override
    public boolean getLastLocationAsync(final ILastLocationCallback callback) {
        if (callback == null) {
            return false;
        }

        final ILocationManager localLocationManager = getInternalLocationManager(true);
        if (localLocationManager != null) {
            final Location localLastLocation = localLocationManager.getLastLocation();
            if (localLastLocation != null) {
                callback.onLastLocation(localLastLocation);
                return true;
            }

            return localLocationManager.getLastLocationAsync(callback);
        }
        return false;
    }

    @Override
    public boolean addProviderStateListener(final ILocationProviderStateListener listener) {
        if (listener == null) {
            return false;
        }

        final ILocationManager locationManager = getInternalLocationManager(true);
        if (locationManager != null) {
            locationManager.addProviderStateListener(listener);
            return true;
        }

        return false;
    }

    @Override
    public boolean removeProviderStateListener(final ILocationProviderStateListener listener) {
        if (listener == null) {
            return false;
        }

        final ILocationManager locationManager = getInternalLocationManager();
        if (locationManager != null) {
            locationManager.removeProviderStateListener(listener);
            return true;
        }

        return false;
    }

    @Override
    public boolean refresh() {
        final ILocationManager locationManager = getInternalLocationManager();
        if (locationManager != null) {
            locationManager.refresh();
            return true;
        }

        return false;
    }

    @Override
    public boolean stop() {
        // Both vectors are cleared under their own locks before the internal manager is stopped,
        // so string-based lookups no longer find old wrappers.
        synchronized (this.listenerVector) {
            this.listenerVector.clear();
        }
        synchronized (this.providerStateListenerVector) {
            this.providerStateListenerVector.clear();
        }

        stopInternalLocationManager();

        return true;
    }

    /**
     * Stops the current internal manager and drops the reference, so the next add creates a new
     * one.
     */
    private boolean stopInternalLocationManager() {
        stopLocationManager(this.internalLocationManager);
        this.internalLocationManager = null;
        stopLocationManager(getInternalLocationManager());

        return true;
    }

    private void stopLocationManager(final ILocationManager locationManager) {
        if (locationManager != null) {
            locationManager.stop();
        }
    }

    /**
     * Holds one LocalLocationListener per name. The name-based equals keeps duplicates out.
     */
    private final Vector<LocalLocationListener> listenerVector = new Vector<LocalLocationListener>();
    /**
     * Registers under a name, reusing a stored wrapper when the name is already present. For
     * example, adding "nav" twice keeps one wrapper in the vector and passes that same wrapper to
     * the internal manager with each new request. The lookup and the add share the vector lock, so
     * two callers cannot store the same name twice.
     */
    public boolean addListener(final LocationRequest request, final String name) {
        if ((request == null) || Utilities.isStringEmpty(name, false)) {
            return false;
        }

        ILocationListener listener = null;
        synchronized (this.listenerVector) {
            final LocalLocationListener localListener = new LocalLocationListener(name);
            listener = localListener;

            final ILocationListener addedListener = findListenerSafe(localListener);
            if (addedListener == null) {
                this.listenerVector.add(localListener);
            } else {
                listener = addedListener;
            }
        }

        if (listener == null) {
            return false;
        }

        getInternalLocationManager(true);
        return addListener(request, listener);
    }

    /**
     * Builds a throwaway wrapper as a probe so that indexOf can match by name. Both callers in
     * this class hold the listenerVector lock while calling it.
     */
    private ILocationListener findListenerSafe(final String name) {
        if (Utilities.isStringEmpty(name, false)) {
            return null;
        }

        return findListenerSafe(new LocalLocationListener(name));
    }

    private ILocationListener findListenerSafe(final LocalLocationListener listener) {
        if (listener == null) {
            return null;
        }

        // Vector.indexOf calls equals on the probe, which compares names; -1 means no wrapper has
        // that name.
        final int index = this.listenerVector.indexOf(listener);
        if ((index < 0) || (index >= this.listenerVector.size())) {
            return null;
        }

        return this.listenerVector.elementAt(index);
    }

    /**
     * Removes the named wrapper from the vector and then from the internal manager. Returns false
     * if the name was never added. The vector entry is dropped first, so it is gone even when no
     * internal manager exists and the forwarded call returns false.
     */
    public boolean removeListener(final String name) {
        if (Utilities.isStringEmpty(name, false)) {
            return false;
        }

        ILocationListener listener = null;
        synchronized (this.listenerVector) {
            listener = findListenerSafe(name);
            if (listener != null) {
                this.listenerVector.remove(listener);
            }
        }

        if (listener == null) {
            return false;
        }

        return removeListener(listener);
    }

    /**
     * Holds one LocalProviderStateListener per name, kept unique by the same name-based equals.
     */
    private final Vector<LocalProviderStateListener> providerStateListenerVector = new Vector<LocalProviderStateListener>();
    /**
     * Follows the same reuse-by-name pattern as addListener(request, name), applied to provider
     * state wrappers and their vector.
     */
    public boolean addProviderStateListener(final String name) {
        if (Utilities.isStringEmpty(name, false)) {
            return false;
        }

        ILocationProviderStateListener listener = null;
        synchronized (this.providerStateListenerVector) {
            final LocalProviderStateListener localListener = new LocalProviderStateListener(name);
            listener = localListener;

            final ILocationProviderStateListener addedListener = findProviderStateListenerSafe(localListener);
            if (addedListener == null) {
                this.providerStateListenerVector.add(localListener);
            } else {
                listener = addedListener;
            }
        }

        if (listener == null) {
            return false;
        }

        getInternalLocationManager(true);
        return addProviderStateListener(listener);
    }

    /**
     * Probe lookup by name. Its only caller, removeProviderStateListener(name), holds the vector
     * lock.
     */
    private ILocationProviderStateListener findProviderStateListenerSafe(final String name) {
        if (Utilities.isStringEmpty(name, false)) {
            return null;
        }

        return findProviderStateListenerSafe(new LocalProviderStateListener(name));
    }

    private ILocationProviderStateListener findProviderStateListenerSafe(final LocalProviderStateListener listener) {
        if (listener == null) {
            return null;
        }

        final int index = this.providerStateListenerVector.indexOf(listener);
        if ((index < 0) || (index >= this.providerStateListenerVector.size())) {
            return null;
        }

        return this.providerStateListenerVector.elementAt(index);
    }

    /**
     * Drops the named wrapper from the vector before forwarding the removal. Returns false for a
     * name that was never added.
     */
    public boolean removeProviderStateListener(final String name) {
        if (Utilities.isStringEmpty(name, false)) {
            return false;
        }

        ILocationProviderStateListener listener = null;
        synchronized (this.providerStateListenerVector) {
            listener = findProviderStateListenerSafe(name);
            if (listener != null) {
                this.providerStateListenerVector.remove(listener);
            }
        }

        if (listener == null) {
            return false;
        }

        return removeProviderStateListener(listener);
    }

    /**
     * Wraps the uuid in a fresh one-shot callback that is not stored anywhere. Repeated calls with
     * the same uuid therefore each produce their own answer message.
     */
    public boolean getLastLocationAsync(final String uuid) {
        if (Utilities.isStringEmpty(uuid, false)) {
            return false;
        }

        return getLastLocationAsync(new LocalLastLocationCallback(uuid));
    }
};
