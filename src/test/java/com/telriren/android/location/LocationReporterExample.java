/*
 * Prints the library's output twice on a simulated device: once before any fix exists, and again
 * after a GPS fix reaches the listeners that the first call registered.
 */
package com.telriren.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import locationproviders.LocationHelper;

/**
 * Runs the library on Robolectric, which stands in for the device: one location permission,
 * two enabled providers, a first call with no cached fix, then one fix at -Dlat/-Dlong.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReporterExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(locationManager);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // No provider has a cached fix yet, so this prints an empty result and starts the
        // background registration.
        System.out.println("first call: " + LocationReporter.buildLocationJson(app, 0));

        // The registrar runs on the library's background thread; wait for it before the fix comes.
        shadowOf(LocationHelper.handlerThread.getLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates come from system properties, so a run with -Dlat=10 -Dlong=20 reports
        // 10.0 and 20.0. Without them the defaults 48.85 and 2.35 are used.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "48.85")));
        fix.setLongitude(Double.parseDouble(System.getProperty("long", "2.35")));
        fix.setAccuracy(5f);
        // The fix goes to the listener registered on GPS. The second call then reports it with
        // accuracy 5.0.
        device.simulateLocation(fix);

        System.out.println("second call: " + LocationReporter.buildLocationJson(app, 0));
    }
}
