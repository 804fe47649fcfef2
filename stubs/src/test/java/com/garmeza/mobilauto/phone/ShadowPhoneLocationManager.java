/*
 * Each GpsStatus listener gets a GnssStatus callback registered on this same shadow. The listener
 * receives only the event code: the callback drops the time to first fix and the GnssStatus it is
 * handed.
 */
package com.garmeza.mobilauto.phone;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone's GPS status reports to the old GpsStatus listeners. Android still
 * serves GpsStatus.Listener to an app whose targetSdkVersion is below 31 (S), turning the GNSS
 * status of the receiver into GPS_EVENT_STARTED, STOPPED, FIRST_FIX and SATELLITE_STATUS;
 * Robolectric's ShadowLocationManager refuses the listener on every SDK above 30, whatever the
 * app targets. This shadow keeps Robolectric's in everything else and answers as the device:
 * a listener is refused only when the app targets S or later, and otherwise gets the GNSS status
 * that ShadowLocationManager.simulateGnssStatus* report. Registered for all tests in
 * robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowPhoneLocationManager extends ShadowLocationManager {

    /**
     * The GNSS status callback that carries each GpsStatus listener's events.
     */
    private final Map<GpsStatus.Listener, GnssStatus.Callback> gpsStatusCallbacks = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();

    private static boolean isGpsStatusBlocked() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (isGpsStatusBlocked())
            return super.addGpsStatusListener(listener);
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        synchronized (gpsStatusCallbacks) {
            gpsStatusCallbacks.put(listener, callback);
        }
        return registerGnssStatusCallback(callback, null);
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (isGpsStatusBlocked()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        GnssStatus.Callback callback;
        synchronized (gpsStatusCallbacks) {
            callback = gpsStatusCallbacks.remove(listener);
        }
        if (callback != null)
            unregisterGnssStatusCallback(callback);
    }
}
