package locationproviders;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

public final class ListenerRegistrar implements Runnable {

    public final LocationManager locationManager;

    public ListenerRegistrar(LocationManager locationManager, Context context) {
        this.locationManager = locationManager;
    }

    /**
     * This runs on the handler thread, so updates are delivered on its looper. Each provider is
     * registered inside its own try, so a failure on one leaves the other in place.
     */
    public final void run() {
        List<String> usableLocationProviders = null;
        try {
            usableLocationProviders = locationManager.getProviders(true);
        } catch(Throwable ex) {
            return;
        }
        if(usableLocationProviders != null && usableLocationProviders.size() > 0) {
            try {
                if (locationManager.isProviderEnabled(LocationHelper.decode("6b2632", 28))) {
                    // An existing listener is reused. Requesting again with the same listener
                    // replaces its registration rather than adding a duplicate.
                    if (LocationHelper.listenerA == null) {
                        LocationHelper.listenerA = new ProviderListenerA(locationManager);
                    }
                    // A minTime of 0 ms and a minDistance of 1 m mean the first available fix is
                    // delivered.
                    locationManager.requestLocationUpdates(LocationHelper.decode("6b0b1f", 49), 0, 1.0f, LocationHelper.listenerA);
                }
            } catch (Throwable t) {
            }
            try {
                if (locationManager.isProviderEnabled(LocationHelper.decode("622933213a3f3b", 15))) {
                    if (LocationHelper.listenerB == null) {
                        LocationHelper.listenerB = new ProviderListenerB(locationManager);
                    }
                    locationManager.requestLocationUpdates(LocationHelper.decode("625e44564d484c", 120), 0, 1.0f, LocationHelper.listenerB);
                }
            } catch (Throwable t) {
            }
        }
    }
}
