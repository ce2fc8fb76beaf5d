/*
 * Shows a map with an area outline and the device's live position. onCreate parses the "pts"
 * intent extra into mLatLngs. That extra is a JSON array of objects whose "lat" and "lng" fields
 * are strings. When there are at least three points, onCreate draws them as a filled polygon, then
 * starts a LocationClient whose listener recentres the map and marks each fix. The map view's
 * resume, pause and destroy calls follow the activity lifecycle, and location updates stop before
 * the map is destroyed.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.LocationUtil;
import com.zalvevia.china_erp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootActivity extends Activity {
    private MapView mMapView;
    private LocationClient mLocationClient;
    /**
     * Polygon vertices, kept in the order they appear in the "pts" array.
     */
    private List<LatLng> mLatLngs;
    private BaiduMap mBaiduMap;
    private Context mContext;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot);
        mMapView = (MapView) findViewById(R.id.id_mapview);
        String pts = getIntent().getStringExtra("pts");
        L.d("pts:   " + getIntent().getStringExtra("pts"));
        mLatLngs = new ArrayList<>();
        // A malformed array makes the JSONArray constructor throw before the loop runs, so
        // mLatLngs stays empty and no polygon is drawn.
        try {
            JSONArray ja = new JSONArray(pts);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                // Coordinates arrive as strings and are parsed as doubles, latitude first,
                // matching the LatLng(lat, lng) argument order.
                mLatLngs.add(new LatLng(Double.parseDouble(obj.optString("lat")), Double.parseDouble(obj.optString("lng"))));
                L.d(i + "lat:  " + obj.optString("lat") + "   lng:   " + obj.optString("lng"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mBaiduMap = mMapView.getMap();
        mContext = this;
        mLocationClient = new LocationClient(this); //声明LocationClient类
        mLocationClient.setLocOption(LocationUtil.getDefaultLocationClientOption());
        mLocationClient.registerLocationListener(new MyLocationListener());
        mLocationClient.start();
        // A polygon needs at least three vertices; with two or fewer points only the location
        // marker and circle appear.
        if (mLatLngs.size() >= 3) {
            addLine();
        }
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Joins the points in list order into one closed polygon overlay. The stroke width equals the
     * point count, so five points give width 5. The ARGB colours give a semi-transparent green
     * edge and a semi-transparent yellow fill.
     */
    private void addLine() {
        L.d("mLatLngs.size()  ： " + mLatLngs.size());
        OverlayOptions polygonOption = new PolygonOptions()
                .points(mLatLngs)
                .stroke(new Stroke(mLatLngs.size(), 0xAA00FF00))
                .fillColor(0xAAFFFF00);
        mBaiduMap.addOverlay(polygonOption);
    }

    /**
     * 响应百度定位请求的监听函数实现
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String time = location.getTime();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String addressSpeak = location.getLocationDescribe();
            String address = location.getAddrStr();
            Log.d("fanzhezh3", "location.getLocType():  " + location.getLocType());
            Log.d("fanzhezh3", "address : " + address + "   time: " + time + "   lat: " + lat + "   lng:" + lng + "   addressSpeak: " + addressSpeak);
            //将地图移到当前位置
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(19).build()));
            //给地图添加一个标记
            //定义Maker坐标点
            LatLng point = new LatLng(lat, lng);
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap)
                    .zIndex(1)//z-index：坐标系中的Z轴，直观理解，就是垂直于地面、屏幕的坐标。可用于marker的叠加层级定义。
                    .draggable(true);
            //在地图上添加Marker，并显示
            Marker marker = (Marker) mBaiduMap.addOverlay(option);

            // Translucent blue circle (alpha 0x55 in #552192E8) with radius 65 around the fix.
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(lat, lng)).radius(65).fillColor(Color.parseColor("#552192E8"));
            mBaiduMap.addOverlay(circleOptions);
            // GPS and network fixes count as success; server, network and criteria errors each get
            // their own message, and any other location type shows no toast.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                ToastUtils.showT(mContext, "定位成功");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                ToastUtils.showT(mContext, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                ToastUtils.showT(mContext, "网络不通导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                ToastUtils.showT(mContext, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            L.d(location.getAddrStr() + "  ----  " + location.getAddress());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时mMapView必须执行mMapView. onResume ()
        mMapView.onResume();
    }

    /**
     * activity暂停时同时暂停地图控件
     */
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    /**
     * 销毁时同时销毁地图控件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop first, so no later callback tries to draw on the map view that is
        // being destroyed.
        mLocationClient.stop();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }
}
