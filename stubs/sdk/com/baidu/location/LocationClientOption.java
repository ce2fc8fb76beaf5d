// Stand-in for the Baidu location SDK's request options (kept as given).
package com.baidu.location;

/**
 * Nothing in this stub reads these settings; the Baidu SDK applies them when locating.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    LocationMode locationMode;
    String coorType;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        isNeedLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        isNeedLocationPoiList = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }
}
