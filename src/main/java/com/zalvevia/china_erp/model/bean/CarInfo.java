/*
 * Holds one vehicle's GPS report (device, time, position, heading, speed) and, on request, fetches
 * that vehicle's driver and trip details from the ERP by its IMEI. getCarUserInfo(ou) starts an
 * asynchronous xUtils GET carrying the session cookie. When the reply parses, it replaces the
 * carUserInfo field. Until then, or if the call or parsing fails, getCarUserInfo() returns the
 * all-empty defaults. The CarUserInfo object is swapped rather than changed, so a caller holding
 * the earlier one keeps its empty values.
 */
package com.zalvevia.china_erp.model.bean;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS 服务返回的一台车辆，以及从ERP获取的车辆用户信息
 */
public class CarInfo {

    /**
     * Three placeholders, filled in order: the host plus server path, the ou value passed in, and
     * the IMEI.
     */
    private static final String URL_GetCarUserInfo = "http://%s/%s/combest_mopcontroller.nsf/CBXsp_getCarUserInfo.xsp?imei=%s";

    private String imei;
    private String device_info;
    private String gps_time;
    private String lng;
    private String lat;
    private String course;
    private String speed;
    /**
     * Starts as an all-empty CarUserInfo, so the getter never returns null.
     */
    private CarUserInfo carUserInfo = new CarUserInfo();

    public CarInfo(String imei, String device_info, String gps_time, String sys_time, String heart_time,
                   String server_time, String lng, String lat, String course, String speed) {
        this.imei = imei;
        this.device_info = device_info;
        this.gps_time = gps_time;
        this.lng = lng;
        this.lat = lat;
        this.course = course;
        this.speed = speed;
    }

    public String getDevice_info() {
        return device_info;
    }

    public String getGps_time() {
        return gps_time;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getCourse() {
        return course;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * 后台从ERP获取该车辆(imei)的车牌、地址、司机、电话、出发地、目的地
     */
    public void getCarUserInfo(String ou) {
        AppVar app = AppVar.getInstance();
        // The first placeholder is LinkInfo.Host joined directly to whatever app.getServer returns
        // for "/".
        String url = String.format(URL_GetCarUserInfo, LinkInfo.Host + app.getServer("/"), ou, imei);
        RequestParams params = new RequestParams();
        // Sends the stored session cookie so the request runs as the logged-in user.
        params.setHeader("cookie", app.getCookies());
        // Returns at once; the callback runs later, when the reply arrives.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result.toString());
                    // A fresh object is filled and assigned only after parsing succeeds, so
                    // readers never see a half-filled one.
                    CarUserInfo info = new CarUserInfo();
                    // optString gives "" for a missing key, which keeps the empty-string default
                    // of CarUserInfo.
                    info.plate = obj.optString("plate");
                    info.address = obj.optString("address");
                    info.driver = obj.optString("driver");
                    info.mobile = obj.optString("mobile");
                    info.origin = obj.optString("origin");
                    info.destination = obj.optString("destination");
                    carUserInfo = info;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure is only logged, and carUserInfo keeps its prior value.
                L.d("获取车辆信息失败:  " + s);
            }
        });
    }

    public CarUserInfo getCarUserInfo() {
        return carUserInfo;
    }

    /**
     * 车辆用户信息，未获取到时各项为空字符串
     */
    public static class CarUserInfo {

        private String plate = "";
        private String address = "";
        private String driver = "";
        private String mobile = "";
        private String origin = "";
        private String destination = "";

        public String getPlate() {
            return plate;
        }

        public String getAddress() {
            return address;
        }

        public String getDriver() {
            return driver;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDestination() {
            return destination;
        }

        @Override
        public String toString() {
            // Renders all six fields as key='value' pairs inside braces.
            return "{" +
                    "plate='" + plate + '\'' +
                    ", address='" + address + '\'' +
                    ", driver='" + driver + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", origin='" + origin + '\'' +
                    ", destination='" + destination + '\'' +
                    '}';
        }
    }
}
