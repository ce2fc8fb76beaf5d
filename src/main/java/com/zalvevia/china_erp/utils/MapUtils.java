/*
 * Talks to a GPS tracking web API and a reverse-geocoding service. initAccessToken reuses the
 * token cached in the "MapUtils" preferences while it is younger than 7200 seconds; otherwise
 * requstAccess_Token fetches a new one, stores it with its request time and hands it to the
 * callback. The token also lives in the static access_token field, and getMonitor sends that field
 * unchanged, so getMonitor must run after a token has been delivered. Token and monitor requests
 * go through xUtils HttpUtils and report through callbacks, while geocodeAddr connects on the
 * calling thread.
 */
package com.zalvevia.china_erp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.model.bean.CarInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.model.pojo.onHttpOver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

    private static final String URL_AccessToken = "http://api.gpsoo.net/1/auth/access_token";
    private static final String URL_GetMonitor = "http://api.gpsoo.net/1/account/monitor";
    private static final String userName = "示例账户";
    private static final String password = "YOUR_PASSWORD";
    /**
     * Shared by all methods; empty until initAccessToken or requstAccess_Token loads or receives a
     * token.
     */
    private static String access_token = "";

    /**
     * 初始化access_token ;判断本地是否有access_token ,和存储的时间差是否大于7200s； 若没有或大于 ，重新请求
     *
     * @param mContext
     * @param onHttpOver 返回   access_token
     */
    public static void initAccessToken(Context mContext, onHttpOver onHttpOver) {
        access_token = mContext.getSharedPreferences("MapUtils", mContext.MODE_PRIVATE).getString("access_token", "");
        if (TextUtils.isEmpty(access_token)) {
            L.d("access_token为空重新去获取");
            requstAccess_Token(userName,mContext,onHttpOver);

        } else {

            long time = mContext.getSharedPreferences("MapUtils", mContext.MODE_PRIVATE).getLong("time", 0);

            // Both values are seconds: with a stored time of 1000, a current time of 8199 gives
            // 7199 and the cached token is used, while 8200 gives 7200 and a new one is requested.
            if ((getDataLong10bit() - time) > 7199) {
                L.d("access_token已过期重新去获取");
                requstAccess_Token(userName,mContext,onHttpOver);
            } else {
                // The callback fires at once on the calling thread with the cached token, and no
                // network request is made.
                onHttpOver.onOver(access_token);
                L.d("access_token未过期直接使用");
                access_token = mContext.getSharedPreferences("MapUtils", mContext.MODE_PRIVATE).getString("access_token", "");
                if (TextUtils.isEmpty(access_token)) {
                    requstAccess_Token(userName,mContext,onHttpOver);
                }
            }


        }
    }

    /**
     * 获取网络端的  access_token
     *
     * @param account    账户名
     * @param mContext
     * @param onHttpOver 回调
     */
    public static void requstAccess_Token(String account, final Context mContext, final onHttpOver onHttpOver) {

        // The same seconds string is signed, sent and later stored as the token time, so the
        // token's age counts from the request, not from the reply.
        final String dateline = "" + getDataLong10bit();
        String passwordMd5 = EnCodeUtil.EncoderByMd5(password);
        // The signature is the password run through EncoderByMd5, joined with the time string and
        // run through it again; the account argument only goes into the query.
        String signature = EnCodeUtil.EncoderByMd5(passwordMd5 + dateline);

        HttpUtils http = new HttpUtils();
        String params = "?account=" + account + "&time=" + dateline + "&signature=" + signature;
        L.d( "access=" + account + "&time=" + dateline );
        http.send(HttpRequest.HttpMethod.GET, URL_AccessToken + params, null, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                L.d("获取access_token返回信息：" + responseInfo.result.toString());
                try {
                    JSONObject object = new JSONObject(responseInfo.result.toString());
                    String ret = object.getString("ret");
                    // A ret of "0" marks success and any other value sends the response msg to
                    // onError; a reply without ret, msg or access_token lands in the JSONException
                    // branch.
                    if ("0".equals(ret)) {
                        access_token = object.getString("access_token");
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("MapUtils", mContext.MODE_PRIVATE).edit();
                        editor.putString("access_token", access_token);
                        editor.putLong("time", Long.parseLong(dateline));
                        // commit writes synchronously, so the stored token and time are in place
                        // before the callback runs.
                        editor.commit();
                        onHttpOver.onOver(access_token);
                    } else {
                        String errorMsg = object.getString("msg");
                        onHttpOver.onError("获取信息失败，错误信息 ： " + errorMsg);
                        L.d( "获取access_token失败，错误信息 ： " + errorMsg + "    错误码：" + ret );
                    }
                } catch (JSONException e) {
                    onHttpOver.onError("获取信息失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onHttpOver.onError("获取信息失败,请检查网络");
                L.d( "获取access_token信息失败,网络连接失败");
            }
        });
    }

    /**
     * 获取系统10位时间戳
     *
     * @return
     */
    private static Long getDataLong10bit() {
        Date date = new Date();
        // Keeps the first 10 digits of the millisecond clock, which equals seconds while that
        // count has 13 digits: 1234567890123 becomes 1234567890.
        String dateline = ("" + date.getTime()).substring(0, 10);
        return Long.valueOf(dateline);
    }

    /**
     * 获取账户下所有设备信息，通过回调返回 ArrayList<CarInfo>
     */
    public static void getMonitor( final OnHttpResult onHttpResult){
        L.d("获取一个账户名下所有设备最新位置信息");
        String time = "" + getDataLong10bit();
        HttpUtils http = new HttpUtils();
        // target and account are both the fixed user name, and the time is the current seconds
        // value from getDataLong10bit.
        String params = "?access_token=" + access_token + "&map_type=BAIDU&target="+userName+"&account=" + userName + "&time=" + time;
        http.send(HttpRequest.HttpMethod.GET, URL_GetMonitor + params, null, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                L.d("设备最新位置信息:  " +responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    // optString yields an empty string for a missing ret, which then takes the
                    // failure branch with the msg text, possibly empty.
                    String ret = jsonObject.optString("ret");
                    if ("0".equals(ret)) {
                        ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // One CarInfo per array element, in array order; optString turns each
                        // missing field into an empty string rather than failing.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            String imei = obj.optString("imei");
                            String device_info = obj.optString("device_info");
                            String gps_time = obj.optString("gps_time");
                            String sys_time = obj.optString("sys_time");
                            String heart_time = obj.optString("heart_time");
                            String server_time = obj.optString("server_time");
                            String lng = obj.optString("lng");
                            String lat = obj.optString("lat");
                            String course = obj.optString("course");
                            String speed = obj.optString("speed");
                            carInfos.add(new CarInfo(imei, device_info, gps_time, sys_time, heart_time, server_time, lng, lat, course, speed));
                        }
                        onHttpResult.onSuccessful(carInfos);
                    } else {

                        onHttpResult.onFailure( jsonObject.optString("msg") );

                        L.d( jsonObject.optString("msg") + "  错误码：" + ret );
                    }
                } catch (JSONException e) {
                    // Reached only when the body is not a JSON object, since the opt calls do not
                    // throw.
                    onHttpResult.onFailure("获取信息失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onHttpResult.onFailure("网络连接出错，请检查您的网络");
                L.d( "获取一个账户名下所有设备最新位置信息:  "+s);
            }
        });
    }

    /**
     * 请求逆地理编码（经纬度转地址），只打印返回数据
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static String geocodeAddr(String latitude, String longitude) {
        // Returns the empty string when the request succeeds, since the reply is only logged, and
        // null when the URL is malformed or the connection or read fails.
        String addr="";
        String url = String.format("http://api.map.baidu.com/geocoder/v2/?location=%s,%s" +
                "&output=json&pois=0&ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE",latitude,longitude);
        URL myURL = null;
        try {
            myURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Blocks the calling thread until the service answers or the connection fails.
            URLConnection conn = myURL.openConnection();
            if (conn != null) {
                InputStreamReader insr = new InputStreamReader(
                        conn.getInputStream(), "UTF-8");
                BufferedReader br = new BufferedReader(insr);
                String data = null;
                // Only the first line of the reply is read and logged.
                if ((data = br.readLine()) != null) {
                    L.d("data:  " + data);
                }
                insr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            addr = null;
        }
        return addr;
    }

}
