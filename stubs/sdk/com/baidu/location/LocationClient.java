// Stand-in for the Baidu location SDK's client: reports the device's last known position
// (Android LocationManager) with its address (Android Geocoder) to the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    /** The device's geocoder, shared by all clients (Robolectric: set its answer with shadowOf(geocoder)). */
    private static Geocoder geocoder;
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // The option is only stored in this stub and locate never reads it, so coordinate type and
        // address flags change nothing; the Baidu client converts coordinates and adds address
        // data as the option asks.
        this.option = option;
    }

    public void stop() {
        started = false;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.locType = BDLocation.TypeCriteriaException;
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                result.locType = BDLocation.TypeGpsLocation;
            } else if ((last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) != null) {
                result.locType = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            // no permission: no position
        }
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(last == null ? new Date() : new Date(last.getTime()));
        if (last == null) {
            return result;
        }
        result.latitude = last.getLatitude();
        result.longitude = last.getLongitude();
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext());
        }
        try {
            List<Address> found = geocoder.getFromLocation(result.latitude, result.longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                result.address = address;
                result.addrStr = address.getAddressLine(0);
                result.street = address.getThoroughfare();
                result.locationDescribe = address.getFeatureName();
                result.poiList = new ArrayList<>();
                if (address.getFeatureName() != null) {
                    result.poiList.add(new Poi(address.getFeatureName()));
                }
            }
        } catch (IOException e) {
            // no address without a geocoder answer
        }
        return result;
    }
}
