/*
 * Answers SUCCESS for any installed com.google.android.gms package, whatever its version, so
 * minApkVersion is ignored in that case even though the library's own check compares against it.
 * Only a missing package reaches the library's check.
 */
package com.garmeza.mobilauto.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Stands in for the phone's Google Play services check. Play services answer for a device
 * whose com.google.android.gms package is signed by Google; a package the phone installs
 * (Phone's play-services line) carries no such signature, so once it is installed this check
 * answers as the device with genuine Play services does: available. Without it the library's own
 * check runs and finds them missing. Registered for all tests in robolectric.properties.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPhonePlayServices {

    /**
     * The package of Google Play services.
     */
    public static final String PACKAGE = "com.google.android.gms";

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException ex) {
            return reflector(UtilReflector.class).isGooglePlayServicesAvailable(context, minApkVersion);
        }
    }

    @ForType(GooglePlayServicesUtilLight.class)
    interface UtilReflector {
        @Static
        @Direct
        int isGooglePlayServicesAvailable(Context context, int minApkVersion);
    }
}
