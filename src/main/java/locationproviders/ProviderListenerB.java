package locationproviders;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class ProviderListenerB implements LocationListener
{

    public final LocationManager manager;

    public ProviderListenerB(LocationManager locationManager)
    {
        manager = locationManager;
    }

    /**
     * This is one-shot, like ProviderListenerA. Any fix removes both listeners and stops the
     * handler thread, and the location is not stored.
     */
    @Override
    public final void onLocationChanged(Location location) {
        LocationHelper.stopLocationUpdates(manager);
        LocationHelper.stopHandlerThread();
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    /**
     * Disabling the provider tears down the same way, since no further fix can come from it.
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
