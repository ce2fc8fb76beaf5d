/*
 * Thin wrapper around one Baidu LocationClient. Callers register a listener, set options (for
 * example from getDefaultLocationClientOption), then start the client and later stop it. Location
 * results arrive only through the registered listeners.
 */
package com.zalvevia.china_erp.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：应用中共用的一个 LocationClient
 */
public class LocationUtil {

    private LocationClient client;

    public LocationUtil(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        // Location fixes begin after this call and go to every listener registered on the client.
        client.start();
    }

    public void stop() {
        client.stop();
    }

    /**
     * 默认定位参数：高精度、百度经纬度坐标，需要地址、位置描述和周边POI
     */
    public static LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is Baidu's own latitude/longitude system, so coordinates need converting before
        // they are used with a standard WGS84 map.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        // Lets the client use GPS as well as network positioning.
        option.setOpenGps(true);
        return option;
    }
}
