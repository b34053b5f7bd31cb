/*
 * A one-shot started service. Each start command reads the most recent cached location from the
 * enabled providers, writes it to preferences with commit, and stops. It never asks for a fresh
 * fix, so the stored values are only as new as the last fix the system already held.
 */
package com.meldaro.helper;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Started by SplashScreen, stopped by logout. It stores the device's last known location as the
 * "latitude" / "longitude" strings in the "instafresh" preferences, which PostalCode reverse
 * geocodes, and then stops itself.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        saveLastLocation();
        // stopSelf with the start id stops the service only if no newer start has arrived in the
        // meantime.
        stopSelf(startId);
        // With NOT_STICKY, the system does not restart the service to redo the save if the process
        // dies.
        return START_NOT_STICKY;
    }

    /**
     * Takes the newest fix among the enabled providers. Without the location permission, or
     * without any fix, the stored values are left as they are.
     */
    void saveLastLocation() {
        // Either the fine or the coarse permission is enough to read a cached fix.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // getTime is the time of the fix, so a network fix newer than a stale GPS fix, for
                // example, wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            Log.v("ShowView", "MyService location : " + e);
        }
        if (best != null) {
            getSharedPreferences("instafresh", MODE_PRIVATE).edit()
                    .putString("latitude", String.valueOf(best.getLatitude()))
                    .putString("longitude", String.valueOf(best.getLongitude()))
                    .commit();
        }
    }
}
