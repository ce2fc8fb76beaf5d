// Stand-in for the Baidu location SDK's location result; LocationClient fills it from the device.
package com.baidu.location;

import android.location.Address;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /**
     * Fields are set only from inside this package, since this stub has no setters; the SDK's
     * BDLocation has public setters such as setLatitude and setLocType.
     */
    int locType;
    double latitude;
    double longitude;
    String time;
    Address address;
    String addrStr;
    String street;
    String locationDescribe;
    List<Poi> poiList;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getStreet() {
        return street;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
