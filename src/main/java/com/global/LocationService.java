/*
 * Registers for GPS and network location updates when started, and on each fix stores the
 * coordinates in userData and sends them with the business id to the server on a new thread.
 * Updates stop when the service is destroyed.
 */
package com.global;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import devTools.apiClass;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * Geo push: while it runs, reports the device's location to the business (user_api setLocation),
 * whose server sends its geo message when the device comes within range.
 */
public class LocationService extends Service implements LocationListener {
    private LocationManager manager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Asks each provider for updates no more often than every 60000 ms and 50 metres;
                // both providers feed the same onLocationChanged.
                manager.requestLocationUpdates(provider, 60000, 50, this);
                Location last = manager.getLastKnownLocation(provider);
                // A cached fix is sent at once, so the server gets a position without waiting for
                // the first update.
                if (last != null) onLocationChanged(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(final Location location) {
        userData.latitude = location.getLatitude();
        userData.longitude = location.getLongitude();
        final String query = String.format("bizid=%s&lati=%s&long=%s", BizProperty.bizGeneralInfoData.getBiz_id(), userData.latitude, userData.longitude);
        // The request runs off the calling thread, since onLocationChanged is called on the thread
        // that registered; each fix starts its own thread.
        new Thread(() -> new apiClass(this).getServerData("user_api", "setLocation", query)).start();
    }

    @Override
    public void onDestroy() {
        // manager is null if onStartCommand never ran, so the check avoids a crash when the
        // service is destroyed early.
        if (manager != null) manager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
