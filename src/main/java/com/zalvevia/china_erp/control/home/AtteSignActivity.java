/*
 * Attendance sign-in screen: it locates the device with the Baidu location client, shows the fix
 * on a Baidu map, and posts a photo with the position to the CRM server. onCreate initializes the
 * map SDK, starts location through initView and requests today's sign-in count in the background.
 * MyLocationListener recenters the map on each fix and enables signing only after a GPS or network
 * result. sign then opens the camera, onActivityResult compresses and Base64-encodes the photo,
 * and submit posts it. Server replies go through mhand, where message 1 reports success and closes
 * the screen and message 2 reports failure.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.BitmapUtils;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.LocationUtil;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.Utils;
import com.zalvevia.china_erp.utils.combest_util.Http;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 考勤签到
 */
public class AtteSignActivity extends Activity {
    private MapView mMapView;
    private LocationClient mLocationClient;
    private BaiduMap mBaiduMap;
    private TextView mAddress, mDate, mTime, mSignCount;
    private String time, address, speakAddress;
    private double lat, lng;
    private Context mContext;
    /**
     * Starts false, and only MyLocationListener sets it to true; nothing sets it back.
     */
    private boolean isCanSign;//定位到具体地址才能签到
    /**
     * submit sends message 1 when the JSON result field equals "1". It sends message 2 on any
     * other result, a JSON parse error or an HTTP failure.
     */
    private Handler mhand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showT(mContext, "考勤签到成功");
                    finish();
                    break;
                case 2:
                    ToastUtils.showT(mContext, "考勤签到失败");
                    break;
            }
        }
    };
    /**
     * Filled by getSignCount with the URL-decoded count and passed on to MyFootActivity; it stays
     * empty if the reply cannot be parsed.
     */
    private String signCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the layout contains a MapView, which needs the
        // Baidu SDK initialized first.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_sign);
        initView();
        getSignCount();
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 调用系统相机
     *
     * @param view
     */
    public void sign(View view) {
        // Without a GPS or network fix the camera never opens, so submit only runs after a fix has
        // filled lat, lng and both addresses.
        if (isCanSign) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The extra asks the camera for the front lens, and request code 1 is the value
            // onActivityResult matches.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showT(mContext, "定位信息获取失败，无法签到");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and null data are ignored. With no output URI supplied, the camera
        // returns only a small bitmap in the data extra, and that bitmap is what gets compressed.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    L.d("压缩前的图片大小： " + ((Bitmap) bundle.get("data")).getByteCount());
                    Bitmap bm = BitmapUtils.compressImage((Bitmap) bundle.get("data"), 0.5f);
                    L.d("压缩后的图片大小:  " + bm.getByteCount());
                    submit(BitmapUtils.bitmapToBase64(bm));
                    break;
            }
        }
    }

    private void submit(String base64Str) {
        String URL = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/")
                + "/combestbkc/combest_crm.nsf/CBXsp_atteSignAdd.xsp";
        AppVar app = ((AppVar) mContext.getApplicationContext());
        // The time sent is taken at upload, in HH:mm form; the time on screen was set only once,
        // in initView.
        time = Utils.getTimeByReg("HH:mm");
        HttpUtils http = new HttpUtils();
        RequestParams Params = new RequestParams();
        // The session cookie from AppVar goes in the header. lat and lng are sent as decimal text,
        // so 31.2304 becomes "31.2304".
        Params.setHeader("Cookie", app.getCookies());
        Params.addBodyParameter("name", app.getAccount());
        Params.addBodyParameter("signin_time", time);
        Params.addBodyParameter("speakAddress", speakAddress);
        Params.addBodyParameter("address", address);
        Params.addBodyParameter("lng", "" + lng);
        Params.addBodyParameter("lat", "" + lat);
        Params.addBodyParameter("signImg", base64Str);
        Params.addBodyParameter("cnName", app.getUserName());
        L.d("中文名： " + app.getUserName());
        http.send(HttpRequest.HttpMethod.POST, URL, Params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                L.d("考勤签到接口: " + responseInfo.result.toString());
                try {
                    JSONObject obj = new JSONObject(responseInfo.result.toString());
                    // Only a result of exactly "1" counts as success; a missing field reads as an
                    // empty string and fails.
                    if (obj.optString("result").equals("1")) {
                        mhand.sendEmptyMessage(1);
                    } else {
                        mhand.sendEmptyMessage(2);
                        L.d("考勤签到接口 ： " + obj.optString("error"));
                    }
                } catch (JSONException e) {
                    mhand.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mhand.sendEmptyMessage(2);
                L.d("考勤签到接口: " + s);
            }
        });
    }

    public void myFoot(View view) {
        Intent intent = new Intent(this, MyFootActivity.class);
        intent.putExtra("flag", "1");
        intent.putExtra("signCount", signCount);
        startActivity(intent);
    }

    private void initView() {
        mAddress = (TextView) findViewById(R.id.id_address);
        mMapView = (MapView) findViewById(R.id.id_mapview);
        mDate = (TextView) findViewById(R.id.id_date);
        mTime = (TextView) findViewById(R.id.id_time);
        mSignCount = (TextView) findViewById(R.id.id_signCount);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
        mContext = this;
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                L.d("---" + mapPoi.getName());
                return false;
            }
        });

        // Location updates start here with options from LocationUtil, and each fix arrives in
        // MyLocationListener until onDestroy stops the client.
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(LocationUtil.getDefaultLocationClientOption());
        mLocationClient.registerLocationListener(new MyLocationListener());
        mLocationClient.start();
        // The date and time labels are filled once and never refreshed.
        mDate.setText(Utils.getTimeByReg("yyyy-MM-dd "));
        mTime.setText(Utils.getTimeByReg("HH:mm"));
    }

    /**
     * resume, pause and destroy are forwarded to MapView, so the map follows the activity
     * lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }


    /**
     * Runs the blocking Http.sendGet on a new thread, then returns to the main thread with
     * runOnUiThread, because the result updates a TextView. The account is URL-encoded into the
     * user parameter. The returned count is URL-decoded, so a count of "2" shows as 你今日已签到2次.
     */
    private void getSignCount() {
        AppVar app = (AppVar) getApplicationContext();
        String url = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/")
                + "/combestbkc/combest_crm.nsf/CBXsp_atteSignCount.xsp";
        String params = "user=" + URLEncoder.encode(app.getAccount());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = Http.sendGet(mContext, url, params);
                L.d("getSignCount:  " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String count = new JSONObject(result).optString("count");
                            signCount = URLDecoder.decode(count);
                            mSignCount.setText("你今日已签到" + URLDecoder.decode(count) + "次");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Each fix overwrites the shared lat, lng, speakAddress and address fields that submit
         * later sends.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            String time = location.getTime();
            lat = location.getLatitude();
            lng = location.getLongitude();
            speakAddress = location.getLocationDescribe();
            address = location.getAddrStr();

            Log.d("devlog3", "location.getLocType():  " + location.getLocType());
            Log.d("devlog3", "address : " + address + "   time: " + time + "   lat: " + lat + "   lng:" + lng + "   addressSpeak: " + speakAddress);

            // 定义地图状态
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(new LatLng(lat, lng))
                    .zoom(17)
                    .build();
            //定义MarkerOptions,用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.location))
                    .zIndex(1)
                    .draggable(true);
            // Centres the map on the fix at zoom 17, then adds a draggable marker with the
            // location icon.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
            //在地图上添加Marker，并显示
            Marker mMarker = (Marker) mBaiduMap.addOverlay(option);

            // The circle has a 65-metre radius. #552192E8 is in ARGB form, so the blue fill has
            // alpha 0x55, about one third opaque.
            CircleOptions mOverlayOptions = new CircleOptions();
            mOverlayOptions.center(new LatLng(lat, lng))
                    .radius(65)
                    .fillColor(Color.parseColor("#552192E8"));
            //在地图上添加Circle，并显示
            mBaiduMap.addOverlay(mOverlayOptions);
            //61 ： GPS定位结果  161： 网络定位结果 167：服务端网络定位失败 63：网络异常 62：无法获取有效定位依据
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                ToastUtils.showT(mContext, "定位成功");
                isCanSign = true;
                ((ImageView) findViewById(R.id.id_signImg)).setImageResource(R.drawable.orange_yuan);
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                ToastUtils.showT(mContext, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                ToastUtils.showT(mContext, "网络不通导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                ToastUtils.showT(mContext, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            L.d(location.getAddrStr() + "  ----  " + location.getAddress());
            String locationDescribe = location.getLocationDescribe();
            // The progress bar is hidden and the address line updated on every callback, whether
            // or not the fix succeeded; null or empty parts show as empty strings.
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
            mAddress.setText((TextUtils.isEmpty(address) ? "" : address) + "   " + (TextUtils.isEmpty(locationDescribe) ? "" : locationDescribe));
        }

    }


}
