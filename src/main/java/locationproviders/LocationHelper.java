package locationproviders;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

public abstract class LocationHelper {

    public static HandlerThread handlerThread = null;
    public static Handler handler = null;
    public static ProviderListenerB listenerB;
    public static ProviderListenerA listenerA;

    static {
        decode("6d3f3a262d363d7a6e25272f342a302a3631705f32303626303c2c3c3e2331262a23333c32252d3631", 29);
        decode("6d45405c574c4700145f5d554e504a504c4b0a25484a4c5c4a4653454d4150594946485f574c4b", 103);
    }

    public LocationHelper() {

    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's own pid and uid.
        int p = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        return p == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lazily creates the handler thread under the class lock, then queues a registration on it.
     */
    public static synchronized void startLocationUpdates(LocationManager locationManager, Context context) {
        if(handlerThread == null) {
            handlerThread = new HandlerThread(LocationHelper.decode("786b6a6b6a7d6c6b6777776b6c5c5e75", 64));
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new ListenerRegistrar(locationManager,
                context));
    }

    public static void stopLocationUpdates(LocationManager locationManager) {
        // Clearing each field lets the registrar create a new listener on its next run.
        if(listenerB != null) {
            locationManager.removeUpdates(listenerB);
            listenerB = null;
        }
        if(listenerA != null) {
            locationManager.removeUpdates(listenerA);
            listenerA = null;
        }
    }

    public static void stopHandlerThread() {
        synchronized (LocationHelper.class) {
            if(handlerThread != null) {
                // Pending callbacks are removed before quitting, so a queued registrar does not
                // run. The nulled fields let the next request start a new thread.
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                handlerThread = null;
                handler = null;
            }
        }
    }

    /**
     * Hex pairs become bytes. The first byte is XORed with 0x0C, and each later byte with the
     * previous decoded byte and with key ^ 0x2D. For example, key 0x2D gives a mask of 0. A
     * trailing odd character is ignored. Any exception returns "".
     */
    public static String decode(String data, int key) {
        String result = "";
        try {
            int i = 0;
            int length = data.length() / 2;

            int m = key ^ 0x2D;
            char[] c;
            byte[] output = new byte[length];

            for (c = data.toCharArray(); i < length; i++) {
                int k = i * 2;
                output[i] = (byte) ((("0123456789abcdef".indexOf(c[k])) << 4) | ("0123456789abcdef".indexOf(c[k + 1])));
            }
            output[0] = (byte) (output[0] ^ 0xC);
            for (i = 1; i < length; i++) {
                output[i] = (byte) (output[i] ^ output[i - 1] ^ m);
            }
            result = new String(output,"UTF-8");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
