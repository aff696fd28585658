/*
 * Stand-in for Google Play services' LocationClient, which no registry here serves.
 * connect() calls back onConnected on the main thread, unless the client is connecting or
 * connected already or disconnect() comes first; the last fix is the newest one that Android's
 * LocationManager knows.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable callBack;
    /** Connecting or connected. */
    private boolean connected;

    public LocationClient(Context context, final ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        callBack = new Runnable() {
            public void run() {
                callbacks.onConnected(null);
            }
        };
    }

    @Override
    public void connect() {
        if (!connected) {
            connected = true;
            main.post(callBack);
        }
    }

    @Override
    public void disconnect() {
        connected = false;
        main.removeCallbacks(callBack);
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                last = fix;
            }
        }
        return last;
    }
}
