/*
 * Tests LocationReporter.buildLocationJson against a Robolectric location service whose
 * permissions, enabled providers and cached fixes each test sets. A cached fix is reported at
 * once. Without one the call returns an empty string, and LocationHelper registers listeners on a
 * background HandlerThread, which the tests drive by idling its looper. Delivering a fix or
 * disabling a provider must stop that thread and clear both static listeners. tearDown resets that
 * static state so that no test sees another's registration.
 */
package com.telriren.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import locationproviders.LocationHelper;

@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {

    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    private Application app;
    private ShadowLocationManager device;

    /**
     * Every test starts with fine permission and with GPS and network enabled. Tests switch these
     * off one by one to reach each guard.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.setProviderEnabled(GPS, true);
        device.setProviderEnabled(NETWORK, true);
    }

    @After
    public void tearDown() {
        // The library keeps its thread and listeners in static fields, which outlive a test.
        LocationHelper.stopHandlerThread();
        LocationHelper.listenerA = null;
        LocationHelper.listenerB = null;
    }

    private static Location fix(String provider, double lat, double lng, float acc) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(acc);
        return location;
    }

    /** Checks the four entries by position: provider, latitude, longitude, accuracy. */
    private static void assertReports(String json, String provider, double lat, double lng, double acc) throws Exception {
        JSONObject object = new JSONObject(json);
        JSONArray keys = object.names();
        // Only the count of keys is checked, not their names. The positional reads below rely on
        // names() listing the keys in the order the library put them.
        assertEquals(4, keys.length());
        assertEquals(provider, object.getString(keys.getString(0)));
        // A delta of 0 demands exact equality with the values set on the fix.
        assertEquals(lat, object.getDouble(keys.getString(1)), 0);
        assertEquals(lng, object.getDouble(keys.getString(2)), 0);
        assertEquals(acc, object.getDouble(keys.getString(3)), 0);
    }

    @Test
    public void reportsFirstCachedFixInProviderOrder() throws Exception {
        // GPS is consulted before network. With both cached, GPS's (1.5, 2.5, 3) is reported;
        // after clearing GPS, network's (4.5, 5.5, 6) is the first found.
        device.setLastKnownLocation(GPS, fix(GPS, 1.5, 2.5, 3));
        device.setLastKnownLocation(NETWORK, fix(NETWORK, 4.5, 5.5, 6));
        assertReports(LocationReporter.buildLocationJson(app, 0), GPS, 1.5, 2.5, 3);

        device.setLastKnownLocation(GPS, null);
        assertReports(LocationReporter.buildLocationJson(app, 0), NETWORK, 4.5, 5.5, 6);
    }

    @Test
    public void guardsReturnEmpty() throws Exception {
        // A null context gives an empty string.
        assertEquals("", LocationReporter.buildLocationJson(null, 0));

        device.setLastKnownLocation(GPS, fix(GPS, 1, 2, 3));
        // Without location permission the result is empty even though a cached fix exists, and no
        // background thread is started.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("", LocationReporter.buildLocationJson(app, 0));
        assertNull(LocationHelper.handlerThread);

        // Coarse permission alone is enough to read the cached fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertReports(LocationReporter.buildLocationJson(app, 0), GPS, 1, 2, 3);

        // Passive is disabled too. With no provider enabled the result is empty and no thread
        // starts, although GPS still holds a cached fix.
        device.setProviderEnabled(GPS, false);
        device.setProviderEnabled(NETWORK, false);
        device.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        assertEquals("", LocationReporter.buildLocationJson(app, 0));
        assertNull(LocationHelper.handlerThread);
    }

    /** With no cached fix, the call returns "" and registers on the background thread. */
    private HandlerThread requestFreshFix() {
        assertEquals("", LocationReporter.buildLocationJson(app, 0));
        HandlerThread thread = LocationHelper.handlerThread;
        assertNotNull(thread);
        // Idling runs the registration posted to the thread's looper, so listeners exist once this
        // returns.
        shadowOf(thread.getLooper()).idle();
        return thread;
    }

    private void assertTornDown(HandlerThread thread) throws Exception {
        // Waits up to five seconds for the thread to end. Then the thread, both static listener
        // fields and every listener registered with the location manager must be gone.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(LocationHelper.handlerThread);
        assertNull(LocationHelper.listenerA);
        assertNull(LocationHelper.listenerB);
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void registersOnlyOnEnabledProviders() {
        // With network disabled only GPS gets a listener: listenerA sits alone on GPS, and
        // listenerB stays null.
        device.setProviderEnabled(NETWORK, false);
        requestFreshFix();
        assertEquals(Collections.singletonList(LocationHelper.listenerA), device.getLocationUpdateListeners(GPS));
        assertNull(LocationHelper.listenerB);
        assertTrue(device.getLocationUpdateListeners(NETWORK).isEmpty());
    }

    @Test
    public void deliveredFixTearsDownAndIsReportedNext() throws Exception {
        HandlerThread thread = requestFreshFix();
        assertEquals(Collections.singletonList(LocationHelper.listenerA), device.getLocationUpdateListeners(GPS));
        assertEquals(Collections.singletonList(LocationHelper.listenerB), device.getLocationUpdateListeners(NETWORK));

        // A network fix ends the whole request, including the GPS listener. The next call reports
        // that fix as (7.5, 8.5, 9).
        device.simulateLocation(fix(NETWORK, 7.5, 8.5, 9));
        assertTornDown(thread);
        assertReports(LocationReporter.buildLocationJson(app, 0), NETWORK, 7.5, 8.5, 9);

        // The next request starts a new thread.
        device.setLastKnownLocation(NETWORK, null);
        // With the network cache cleared the call returns empty again. The thread it starts must
        // be a different object from the one that ended.
        assertNotSame(thread, requestFreshFix());
    }

    @Test
    public void disabledProviderTearsDown() throws Exception {
        HandlerThread thread = requestFreshFix();
        // Turning GPS off while both listeners wait tears down everything, including the network
        // listener.
        device.setProviderEnabled(GPS, false);
        assertTornDown(thread);
    }
}
