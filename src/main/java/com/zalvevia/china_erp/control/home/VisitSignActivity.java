/*
 * Runs a visit check-in screen: it locates the device, shows the position on a map, collects the
 * visited person's name and phone, takes a camera photo and posts them all to a server. onCreate
 * builds the views and starts the location client, whose listener fills lat, lng, address and
 * speakAddress and sets isCanSign once a GPS or network fix arrives. sign checks that flag and the
 * two input fields before launching the camera. onActivityResult compresses the returned bitmap,
 * Base64-encodes it and hands it to submit, which posts the form and reports the outcome through
 * mhand. Separately, getSignCount fetches today's check-in count on a worker thread and keeps it
 * for the footprint screen.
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
import android.widget.EditText;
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
 * 拜访签到
 */
public class VisitSignActivity extends Activity {

    /**
     * Filled by MyLocationListener on every location callback and sent as strings by submit; both
     * stay 0.0 until the first callback.
     */
    private double lat;
    private double lng;

    private TextView mDate;
    private TextView mTime;
    private TextView mAddress;
    private Context mContext;
    private String time;
    private String address;
    /**
     * Location description and address string from the latest callback; they stay null until one
     * arrives and are posted as-is by submit.
     */
    private String speakAddress;
    /**
     * Set true only when a callback reports a GPS or network fix, and never set back to false in
     * this class; sign refuses to open the camera while it is false.
     */
    private boolean isCanSign;

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private LocationClient locationClient;

    private EditText mVisitUser;
    private EditText mVisitPhone;
    private TextView mSignCount;

    /**
     * Created as a field initializer, so it binds to the thread that builds the activity; the HTTP
     * callbacks post only what codes here. Code 1 shows success and closes the screen, code 2
     * shows failure and leaves the form filled so the user can retry.
     */
    private Handler mhand = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showT(mContext, "拜访签到成功");
                    finish();
                    break;

                case 2:
                    ToastUtils.showT(mContext, "拜访签到失败");
                    break;
            }
        }
    };
    /**
     * Decoded count text from getSignCount; it stays empty until that response has been parsed and
     * is forwarded unchanged to MyFootActivity.
     */
    private String signCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在使用sdk各组件之前先调用initialize方法
        SDKInitializer.initialize(getApplicationContext());
        // Must come after SDKInitializer.initialize, because inflating this layout creates the
        // MapView.
        setContentView(R.layout.activity_sign);

        // initView also starts location updates, so the fix and the count request below run
        // concurrently.
        initView();
        findViewById(R.id.singll1).setVisibility(View.VISIBLE);
        findViewById(R.id.singll2).setVisibility(View.VISIBLE);
        findViewById(R.id.singll3).setVisibility(View.VISIBLE);

        getSignCount();

        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 签到
     */
    public void sign(View view) {

        //如果定位成功，才能签到
        if (isCanSign) {

            // Lengths are checked without trimming, so a field holding only spaces passes.
            if ((mVisitUser.getText().toString().length() == 0)
                    || (mVisitPhone.getText().toString().length() == 0)) {
                ToastUtils.showT(mContext, "请输入拜访信息");
            } else {

                //启动相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks the camera app for the front camera; only camera apps that read this extra
                // honour it.
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // Request code 1 is the only case handled in onActivityResult.
                startActivityForResult(intent, 1);
            }

        } else {
            ToastUtils.showT(mContext, "定位信息获取失败，无法签到");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture returns a result code other than RESULT_OK and submits nothing.
        if (resultCode == RESULT_OK) {

            if (data == null) return;
            switch (requestCode) {
                case 1: //相机
                    // With no output URI supplied, the camera returns a small bitmap under the
                    // "data" extra, read twice below.
                    Bundle bundle = data.getExtras();

                    L.d("压缩前的图片大小： " + ((Bitmap) bundle.get("data")).getByteCount());
                    //处理图片,压缩
                    Bitmap bm = BitmapUtils.compressImage((Bitmap) bundle.get("data"), 0.5f);
                    L.d("压缩后的图片大小:  " + bm.getByteCount());

                    String base64Str = BitmapUtils.bitmapToBase64(bm);

                    submit(base64Str);

                    break;
            }


        }


    }

    /**
     * 提交
     *
     * @param base64Str
     */
    private void submit(String base64Str) {

        String URL = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/") + "/combestbkc/combest_crm.nsf/CBXsp_visitSignAdd.xsp";
        AppVar app = ((AppVar) mContext.getApplicationContext());

        String visitUser = mVisitUser.getText().toString();
        String visitPhone = mVisitPhone.getText().toString();
        // Taken again at submit time, so the posted time is the submission minute, not the time
        // shown when the screen opened.
        time = Utils.getTimeByReg("HH:mm");

        HttpUtils http = new HttpUtils();
        RequestParams Params = new RequestParams();
        // Sends the cookies held by the application object with the form, so the request carries
        // the app's session.
        Params.setHeader("Cookie", app.getCookies());

        Params.addBodyParameter("name", app.getAccount());
        Params.addBodyParameter("signin_time", time);
        Params.addBodyParameter("speakAddress", speakAddress);
        Params.addBodyParameter("address", address);
        Params.addBodyParameter("lng", "" + lng);
        Params.addBodyParameter("lat", "" + lat);
        Params.addBodyParameter("visitUser", visitUser);
        Params.addBodyParameter("visitMobile", visitPhone);
        Params.addBodyParameter("signImg", base64Str);
        Params.addBodyParameter("cnName", app.getUserName());
        Params.addBodyParameter("remake", ((EditText) findViewById(R.id.id_Visitremake)).getText().toString());
        L.d("中文名： " + app.getUserName());

        // Each outcome (server-rejected, unparseable body or network failure) ends in message 2;
        // only a result field equal to "1" sends message 1.
        http.send(HttpRequest.HttpMethod.POST, URL, Params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        L.d("拜访签到接口: " + responseInfo.result.toString());
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result.toString());

                            // optString returns "" for a missing key, so a response without
                            // "result" counts as failure.
                            if (obj.optString("result").equals("1")) {
                                mhand.sendEmptyMessage(1);
                            } else {
                                mhand.sendEmptyMessage(2);
                                L.d("拜访签到接口 ： " + obj.optString("error"));
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON is treated like a rejected check-in.
                            mhand.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mhand.sendEmptyMessage(2);
                        L.d("拜访签到接口: " + msg);
                    }
                });
    }


    public void myFoot(View view) {

        // Flag "2" and the count go to the footprint screen; the count is empty if the request has
        // not finished yet.
        Intent intent = new Intent(this, MyFootActivity.class);
        intent.putExtra("flag", "2");
        intent.putExtra("signCount", signCount);
        startActivity(intent);
    }


    /**
     * 初始化视图
     */
    private void initView() {
        mAddress = (TextView) findViewById(R.id.id_address);
        mMapView = (MapView) findViewById(R.id.id_mapview);
        mDate = (TextView) findViewById(R.id.id_date);
        mTime = (TextView) findViewById(R.id.id_time);
        mVisitUser = (EditText) findViewById(R.id.id_VisitUser);
        mVisitPhone = (EditText) findViewById(R.id.id_VisitPhone);
        mSignCount = (TextView) findViewById(R.id.id_signCount);

        mBaiduMap = mMapView.getMap();
        //禁用拖动手势
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
        mContext = this;
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                L.d("---" + poi.getName());
                return false;
            }
        });

        //定位
        locationClient = new LocationClient(this);
        // The listener is registered before start so that the first fix reaches it.
        locationClient.setLocOption(LocationUtil.getDefaultLocationClientOption());
        locationClient.registerLocationListener(new MyLocationListener());
        locationClient.start();

        // Date and time are written once when the screen opens and are not refreshed afterwards.
        mDate.setText(Utils.getTimeByReg("yyyy-MM-dd "));
        mTime.setText(Utils.getTimeByReg("HH:mm"));
    }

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
        // Stops location callbacks before the map is destroyed, since the listener draws on
        // mBaiduMap.
        locationClient.stop();
        mMapView.onDestroy();
    }

    /**
     * Issues a GET with the account and shows today's count. Example: a response of {"count":"3"}
     * sets signCount to "3" and the label to "你今日已签到3次". If the body is not JSON the exception is
     * caught and the label keeps its layout text.
     */
    private void getSignCount() {
        final AppVar app = (AppVar) getApplicationContext();
        String url = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/") + "/combestbkc/combest_crm.nsf/CBXsp_visitSignCount.xsp";
        // The account is URL-encoded because it is placed in a query string.
        String params = "user=" + URLEncoder.encode(app.getAccount());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = Http.sendGet(mContext, url, params);

                L.d("getSignCount:  " + result);

                // The network call runs off the UI thread, but the TextView may only be updated on
                // it, hence the hop back.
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
     * Called for each location result: it recentres the map, draws a marker and circle, then
     * decides from the location type whether signing is allowed and what to show.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // This local shadows the activity's time field and is only logged.
            String time = location.getTime();
            lat = location.getLatitude();
            lng = location.getLongitude();
            speakAddress = location.getLocationDescribe();
            address = location.getAddrStr();
            Log.d("locdebug3", "location.getLocType():  " + location.getLocType());
            Log.d("locdebug3", "address : " + address + "   time: " + time
                    + "   lat: " + lat + "   lng:" + lng + "   addressSpeak: " + speakAddress);


            // Centres the map on the fix at zoom level 17.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                            .target(new LatLng(lat, lng))
                            .zoom(17)
                            .build()
            ));


            // Each callback adds another marker and circle; this method does not remove the
            // earlier overlays.
            OverlayOptions option = new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location))
                    .zIndex(1)
                    .draggable(true);

            Marker marker = (Marker) mBaiduMap.addOverlay(option);

            //构造圆点信息
            CircleOptions ooCircle = new CircleOptions();
            // The circle has a 65 m radius, and its colour string uses the #AARRGGBB form, so the
            // leading 55 is the alpha that makes the fill semi-transparent.
            ooCircle.center(new LatLng(lat, lng))
                    //设置半径 单位是米
                    .radius(65)
                    //设置填充颜色
                    .fillColor(Color.parseColor("#552192E8"));
            //生成
            mBaiduMap.addOverlay(ooCircle);


            // Only GPS and network fixes enable signing. The three listed error types show a
            // toast, and any other type changes nothing but the map and the text.
            if ((location.getLocType() == BDLocation.TypeGpsLocation)
                    || (location.getLocType() == BDLocation.TypeNetWorkLocation)) {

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
            String addressSpeak = location.getLocationDescribe();//获取周边POI信息

            //设置描述
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
            // Null or empty parts become "" so the text never shows "null". For example, address
            // "A" with no POI description gives "A   " followed by an empty part.
            mAddress.setText((TextUtils.isEmpty(address) ? "" : address) + "   " + (TextUtils.isEmpty(addressSpeak) ? "" : addressSpeak));

        }
    }

}
