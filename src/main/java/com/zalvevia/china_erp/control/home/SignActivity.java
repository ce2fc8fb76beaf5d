/*
 * Shows the device's current position on a Baidu map and lets the user take a photo to sign in
 * once a location fix succeeds. initView starts a LocationClient that delivers fixes to
 * MyLocationListener. The listener centres the map, draws a marker and a shaded circle, shows the
 * address, and sets isCanSign on a GPS or network fix. sign opens the camera only after that flag
 * is set, and onActivityResult receives the photo under request code 1. The lifecycle methods
 * forward resume, pause and destroy to the MapView and stop location updates on destroy.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.LocationUtil;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.Utils;

public class SignActivity extends Activity {
    private MapView mMapView;
    private TextView mAddress, mDate, mTime, mSignCount;
    private BaiduMap mBaiduMap;
    private LocationClient locationClient;
    private Context mContext;
    /**
     * False until a GPS or network fix arrives. Once set, nothing in this class clears it.
     */
    private boolean isCanSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView inflates the layout that contains the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_sign);
        initView();
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //调用相机
    public void sign(View view) {
        // Taps before a usable fix are ignored silently. Request code 1 is the case handled in
        // onActivityResult.
        if (isCanSign) {
            Intent intent_c = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent_c, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera returns a different result code, so nothing is processed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        Uri uri;
                        // A camera app may return a content Uri. Otherwise the thumbnail bitmap in
                        // the "data" extra is inserted into the media store to obtain one.
                        if (data.getData() != null) {
                            uri = data.getData();
                        } else {
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    getContentResolver(), (Bitmap) extras.get("data"), null, null));
                        }
                    }
                    break;
            }
        }
    }

    //跳转到我得足迹
    public void myFoot(View view) {
        Intent intent = new Intent(this, MyFootActivity.class);
        // MyFootActivity receives the "flag" extra with the value "1".
        intent.putExtra("flag", "1");
        startActivity(intent);
    }

    //初始化
    private void initView() {
        mAddress = (TextView) findViewById(R.id.id_address);
        mMapView = (MapView) findViewById(R.id.id_mapview);
        mDate = (TextView) findViewById(R.id.id_date);
        mTime = (TextView) findViewById(R.id.id_time);

        mBaiduMap = mMapView.getMap();

        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        // Scrolling is disabled so the view stays on the located position.
        mUiSettings.setScrollGesturesEnabled(false);
        mContext = this;
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //地图事件
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                L.d("---" + mapPoi.getName());
                return false;
            }
        });
        locationClient = new LocationClient(this);
        locationClient.setLocOption(LocationUtil.getDefaultLocationClientOption());
        locationClient.registerLocationListener(new MyLocationListener());
        locationClient.start();


        // Date and time are read once at creation and are not refreshed while the screen stays
        // open.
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
        // The location client is stopped here, so no further fixes reach the listener after the
        // activity is destroyed.
        locationClient.stop();
        mMapView.onDestroy();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs for each fix the client delivers. Every call adds another marker and circle to
            // the map.
            String time = location.getTime();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String addressSpeak = location.getLocationDescribe();
            String address = location.getAddrStr();

            Log.d("signlog", "location.getLocType():  " + location.getLocType());
            Log.d("signlog", "address : " + address + "   time: " + time + "   lat: " + lat + "   lng:" + lng + "   addressSpeak: " + addressSpeak);

            // Zoom level 19 is a close street-level view centred on the fix.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(19).build()));
            OverlayOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location)).zIndex(1).draggable(true);
            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);


            CircleOptions ooCircle = new CircleOptions();
            // The radius is in metres. The colour has alpha 0x55, so the circle is a
            // semi-transparent fill around the marker.
            ooCircle.center(new LatLng(lat, lng))
                    .radius(65)
                    .fillColor(Color.parseColor("#552192E8"));
            mBaiduMap.addOverlay(ooCircle);

            // Only GPS and network fixes enable signing and change the sign image. The three
            // listed error types show a toast, and any other type shows nothing.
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
            // The address line and the location description are shown together, separated by
            // spaces.
            mAddress.setText(address + "   " + locationDescribe);

        }
    }
}
