package locationproviders;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class ProviderListenerA implements LocationListener {

    public final LocationManager manager;

    public ProviderListenerA(LocationManager locationManager)
    {
        manager = locationManager;
    }

    /**
     * The first fix ends all updates and the thread, and the fix itself is not kept here.
     */
    @Override
    public final void onLocationChanged(Location location) {
        LocationHelper.stopLocationUpdates(manager);
        LocationHelper.stopHandlerThread();
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    /**
     * If the provider is disabled, no fix can arrive, so everything is torn down the same way.
     */
    @Override
    public final void onProviderDisabled(String s) {
        LocationHelper.stopLocationUpdates(manager);
        LocationHelper.stopHandlerThread();
    }

    @Override
    public final void onFlushComplete(int i) {
    }
}
