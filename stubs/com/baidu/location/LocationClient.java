/*
 * Stand-in for the Baidu location SDK's LocationClient (not served; the real one rests on Baidu's
 * servers): start() hands every fix of Android's GPS provider, at the option's scan span, to the
 * registered listeners as a BDLocation, until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy());
            // Only onReceiveLocation is ever called here; this stub never calls onReceivePoi,
            // unlike the Baidu SDK, which delivers POI results there.
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                gpsListener, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
    }
}
