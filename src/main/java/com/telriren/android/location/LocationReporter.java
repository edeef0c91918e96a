package com.telriren.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import locationproviders.ListenerRegistrar;
import locationproviders.LocationHelper;

public class LocationReporter {

    /**
     * Builds a JSON string describing the last known location. It returns "" whenever a step
     * cannot complete, so the result is never null.
     */
    public static String buildLocationJson(Context context, int integer) {
        LocationManager locationManager;
        if (context == null) {
            return "";
        }
        // 获取系统服务定位
        if ((locationManager = (LocationManager) context.getSystemService(LocationHelper.decode("604c434d5a52494e",98))) == null) {
            return "";
        }
        // Either one of the two permissions is enough. Only when both are denied does this return
        // "" without touching the LocationManager.
        if (!LocationHelper.hasPermission(context, LocationHelper.decode("6d080d111a010a4d59121018031d071d0106476805070111070b1e08000c1d14040b05121a0106",42)) && !LocationHelper.hasPermission(context, LocationHelper.decode("6d0c09151e050e495d16141c071903190502436c01030515030f1f0f0d1002151910000f01161e0502",46))) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        List<String> usableLocationProviders;
        try
        {
            // The true argument limits the list to enabled providers. Any throwable ends the call
            // with "", as does an empty list below.
            usableLocationProviders = locationManager.getProviders(true);
        }
        catch(Throwable throwable)
        {
            return "";
        }
        if(usableLocationProviders != null && usableLocationProviders.size() > 0)
        {
            Location location = null;
            String providers[] = new String[2];
            providers[0] = LocationHelper.decode("6b3125",11);
            providers[1] = LocationHelper.decode("624d57455e5b5f",107);
            String fixProvider = null;
            // Providers are tried in array order, and the first non-null cached fix wins. A
            // provider that throws is skipped rather than ending the loop.
            for(String provider : providers)
            {
                try
                {
                    location = locationManager.getLastKnownLocation(provider);
                }
                catch(Throwable throwable)
                {
                    continue;
                }
                if(location != null)
                {
                    // This records which provider produced the fix, so it can be passed along with
                    // the location below.
                    fixProvider = provider;
                    break;
                }
            }
            // With no cached fix, listeners are registered on the background thread and this call
            // still returns "". A later call can then find a fresh cached fix.
            if(location == null)
            {
                // This takes the same class lock as startLocationUpdates and stopHandlerThread, so
                // the thread and handler are created or torn down as a pair.
                synchronized(LocationHelper.class)
                {
                    if(LocationHelper.handlerThread == null)
                    {
                        LocationHelper.handlerThread = new HandlerThread(LocationHelper.decode("786b6a6b6a7d6c6b6777776b6c5c5e75",64));
                        LocationHelper.handlerThread.start();
                        LocationHelper.handler = new Handler(LocationHelper.handlerThread.getLooper());
                    }
                    LocationHelper.handler.post(new ListenerRegistrar(locationManager, context));
                }
                return "";
            }
            boolean hasMocked = false;
            Object obj = null;
            try
            {
                // Any failure in this reflective lookup or call leaves obj null, which is treated
                // as "not mocked".
                Class<?> clz = Class.forName(LocationHelper.decode("6f676928316d6c6d6c7b6a6d6171716d6a2b2464617d766d6621367066626b292667696b696a2b0d4662777e7c536f6c",70));
                Method method = clz.getDeclaredMethod(LocationHelper.decode("6235",70), int.class, Object.class);
                obj = method.invoke(clz, integer, new Object[] {
                    location, fixProvider
                });
            }
            catch(Throwable throwable)
            {
            }
            if(obj != null)
                hasMocked = (Boolean) obj;
            // A flagged fix triggers a fresh round of location updates, and the current fix is
            // still reported.
            if(hasMocked)
                LocationHelper.startLocationUpdates(locationManager, context);
            try
            {
                jsonObject.put(LocationHelper.decode("787a7e62",90), location.getProvider());
                jsonObject.put(LocationHelper.decode("602e36",14), location.getLatitude());
                jsonObject.put(LocationHelper.decode("6004060e",42), location.getLongitude());
                jsonObject.put(LocationHelper.decode("6d4d4f",98), location.getAccuracy());
                // The flag key is added only when set, always with the value 1.
                if(hasMocked)
                    jsonObject.put(LocationHelper.decode("61606e6a",79), 1);
                return jsonObject.toString();
            }
            catch(JSONException jsonexception)
            {
                return "";
            }
        }
        return "";
    }

    private static void noOp() {}
}
