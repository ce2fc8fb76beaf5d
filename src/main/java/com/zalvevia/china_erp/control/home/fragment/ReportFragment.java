/*
 * Hosts the report screen's three tabs: two child fragments (report and product pages) that share
 * one container, and a Baidu map of vehicles. onCreateView runs initView, which wires the tab and
 * title-bar listeners and adds or reuses the child fragments, then initMapView, which sets up the
 * map, a location client that centres the map, and a two-step vehicle fetch. After the token call
 * succeeds, the monitor call fills carInfos, drops unusable vehicles and adds one marker per
 * remaining vehicle. Each marker's z-index is its position in carInfos, which is how a marker tap
 * finds its vehicle. setPage switches between the fragment container and the map and slides an
 * indicator under the tabs.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.MySetActivity;
import com.zalvevia.china_erp.control.home.fragment.report.DproductView;
import com.zalvevia.china_erp.control.home.fragment.report.ReportView;
import com.zalvevia.china_erp.control.home.staticutil.staticutils;
import com.zalvevia.china_erp.model.bean.CarInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.model.pojo.onHttpOver;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.MapUtils;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.Utils;

import java.util.ArrayList;

public class ReportFragment extends Fragment implements View.OnClickListener {
    /**
     * Reset to 0 whenever the map is set up; setPage uses its own parameter of the same name, not
     * this field.
     */
    public static int index = 0;
    private View mView;
    private BaiduMap mBaiduMap;
    private Context mContext;
    private FragmentTransaction mTransaction;
    private FragmentManager mFragmentManager;
    private ReportView mReportView;
    private DproductView mDproductView;
    private TextView mMarketing;
    private TextView mLogistics;
    private TextView mProduction;
    /**
     * Tab the indicator was last moved to; the next animation starts from this position.
     */
    private int currIndex = 0;
    private ImageView mMore;
    private ImageView mMe;
    private ImageView mCouse;
    /**
     * Starts at -1 so the pre-increment in addMarker gives the first marker 0, the second 1, and
     * so on.
     */
    private int zIndex = -1;
    private ArrayList<CarInfo> carInfos;
    private MapView mMapView;
    private LocationClient client;

    /**
     * Fragment显示
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_report, null);
        initView();
        initMapView();
        return mView;
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mContext = getActivity();
        // The pages belong to this fragment: restored with it, and gone with it.
        mFragmentManager = getChildFragmentManager();
        // This transaction is committed at the end of initView even when the fragments were
        // restored and nothing was added.
        mTransaction = mFragmentManager.beginTransaction();
        mCouse = (ImageView) mView.findViewById(R.id.couse);
        mMe = (ImageView) mView.findViewById(R.id.me_title);
        mMore = (ImageView) mView.findViewById(R.id.more_title);
        mMarketing = (TextView) mView.findViewById(R.id.marketing);
        mLogistics = (TextView) mView.findViewById(R.id.logistics);
        mProduction = (TextView) mView.findViewById(R.id.production);
        mMe.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mMarketing.setOnClickListener(this);
        mLogistics.setOnClickListener(this);
        mProduction.setOnClickListener(this);
        // Looking the pages up by tag reuses fragments the child manager restored, instead of
        // adding duplicates; only the report page is checked, so both are assumed to be restored
        // together.
        mReportView = (ReportView) mFragmentManager.findFragmentByTag("report");
        mDproductView = (DproductView) mFragmentManager.findFragmentByTag("product");
        if (mReportView == null) {
            mReportView = new ReportView();
            mDproductView = new DproductView();
            // Both pages share one container; exactly one is shown at a time. Report starts visible,
            // product hidden. Restored pages keep the state they had.
            mTransaction.add(R.id.id_reportFragment, mReportView, "report");
            mTransaction.add(R.id.id_reportFragment, mDproductView, "product");
            mTransaction.show(mReportView);
            mTransaction.hide(mDproductView);
        }
        mTransaction.commit();
    }

    /**
     * 地图初始化
     */
    private void initMapView() {
        index = 0;
        mMapView = (MapView) mView.findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Created now but installed only once vehicles are loaded, because it indexes carInfos,
        // which is null until then.
        final BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Works because addMarker hands out z-indexes in carInfos order after filtering:
                // the third kept vehicle's marker has z-index 2 and maps to carInfos.get(2).
                LinearLayout linearLayout = getInfoWindowView(carInfos.get(marker.getZIndex()));
                LatLng ll = marker.getPosition();
                InfoWindow mInfoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(linearLayout),
                        ll,
                        -45,
                        new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                mBaiduMap.hideInfoWindow();
                            }
                        });
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true consumes the tap, so the map does not treat it as its own click.
                return true;
            }
        };
        // Any tap on the map or on a POI closes an open vehicle info window.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                mBaiduMap.hideInfoWindow();
                return true;
            }
        });
        // Initialize Baidu Location Client
        client = new LocationClient(getActivity());
        // Each location fix received recentres the map on the device at zoom level 8.
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                double lat = bdLocation.getLatitude();
                double lng = bdLocation.getLongitude();
                LatLng cenpt = new LatLng(lat, lng);
                MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(8).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }
        });
        client.start();
        // Initialize Vehicle Monitor
        MapUtils.initAccessToken(getActivity(), new onHttpOver() {
            @Override
            public void onOver(String s) {
                MapUtils.getMonitor(new OnHttpResult() {
                    @Override
                    public void onSuccessful(Object o) {
                        carInfos = (ArrayList<CarInfo>) o;
                        // After a removal, i is stepped back so the element that slid into slot i
                        // is checked too. Example: [A, B with device_info "2", C]: B is removed at
                        // i=1, i drops to 0, the loop raises it to 1, and C is checked there.
                        // Vehicles whose latitude parses to 0 are dropped the same way.
                        for (int i = 0; i < carInfos.size(); i++) {
                            if (carInfos.get(i).getDevice_info().equals("2")) {
                                carInfos.remove(i);
                                i--;
                            } else if (Double.parseDouble(carInfos.get(i).getLat()) == 0) {
                                carInfos.remove(i);
                                i--;
                            }
                        }
                        // Markers are added in list order, which ties each z-index to the same
                        // carInfos slot.
                        for (int i = 0; i < carInfos.size(); i++) {
                            CarInfo carinfo = carInfos.get(i);
                            addMarker(Double.parseDouble(carinfo.getLat())
                                    , Double.parseDouble(carinfo.getLng())
                                    , Float.parseFloat(carinfo.getCourse()));
                            carInfos.get(i).getCarUserInfo(((AppVar) mContext.getApplicationContext()).getOu());
                        }
                        // Installed only after every marker exists and carInfos is final, so each
                        // z-index lookup finds its vehicle.
                        mBaiduMap.setOnMarkerClickListener(listener);
                    }

                    @Override
                    public void onFailure(String s) {
                        ToastUtils.showT(getActivity(), s);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showT(getActivity(), errorMsg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView must receive the fragment's resume, pause and destroy calls to run its
        // rendering.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location updates and releases the map when the view goes; both were created with
        // this view.
        client.stop();
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The three tab labels map to pages 0, 1 and 2 in setPage.
        switch (view.getId()) {
            case R.id.me_title:
                startActivity(new Intent(mContext, MySetActivity.class));
                break;
            case R.id.more_title:
                //更多
                showPopUp();
                break;
            case R.id.marketing:
                setPage(0);
                break;
            case R.id.logistics:
                setPage(1);
                break;
            case R.id.production:
                setPage(2);
                break;
        }
    }

    /**
     * 切换页面并设置动画
     */
    private void setPage(int index) {
        // All labels are reset to white first, so only the chosen tab ends up highlighted.
        mMarketing.setTextColor(Color.parseColor("#FFFFFF"));
        mLogistics.setTextColor(Color.parseColor("#FFFFFF"));
        mProduction.setTextColor(Color.parseColor("#FFFFFF"));
        switch (index) {
            case 0:
                mMarketing.setTextColor(Color.parseColor("#D6460A"));
                // A new transaction is needed for each switch, because the one from initView has
                // already been committed.
                mTransaction = mFragmentManager.beginTransaction();
                mTransaction.show(mReportView);
                mTransaction.hide(mDproductView);
                mTransaction.commit();
                // Pages 0 and 2 show the fragment container and hide the map; page 1 does the
                // reverse. Hidden child fragments keep their state.
                mView.findViewById(R.id.id_reportFragment).setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
                break;
            case 1:
                //隐藏报表，显示地图
                mLogistics.setTextColor(Color.parseColor("#D6460A"));
                mView.findViewById(R.id.id_reportFragment).setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mProduction.setTextColor(Color.parseColor("#D6460A"));
                mTransaction = mFragmentManager.beginTransaction();
                mTransaction.show(mDproductView);
                mTransaction.hide(mReportView);
                mTransaction.commit();
                mView.findViewById(R.id.id_reportFragment).setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
                break;
        }
        // The indicator moves 50dp per tab. Example: from tab 0 to tab 2 at a density of 2, one is
        // 100 px and the slide runs from 0 to 200; setFillAfter keeps it there, and currIndex
        // makes the next slide start from that point.
        int one = staticutils.dip2px(getActivity(), 50);
        Animation animation = new TranslateAnimation(currIndex * one, index * one, 0, 0);
        currIndex = index;
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCouse.startAnimation(animation);
    }

    /**
     * 向地图添加Marker点
     */
    private void addMarker(double lat, double lng, float rotate) {
        // Each car icon is rotated by the vehicle's course value.
        LatLng point = new LatLng(lat, lng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .rotate(rotate)
                .zIndex(++zIndex);
        mBaiduMap.addOverlay(option);
    }

    /**
     * 获取信息View
     *
     * @param carinfo 汽车信息
     * @return
     */
    private LinearLayout getInfoWindowView(CarInfo carinfo) {
        // A fresh view is inflated for every tap, and the InfoWindow draws it as a bitmap.
        LinearLayout infoView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.map_infowindow, null);

        TextView plate = (TextView) infoView.findViewById(R.id.infoW_plate);
        TextView address = (TextView) infoView.findViewById(R.id.infoW_address);
        TextView driver = (TextView) infoView.findViewById(R.id.infoW_driver);
        TextView mobile = (TextView) infoView.findViewById(R.id.infoW_mobile);
        TextView locaTime = (TextView) infoView.findViewById(R.id.infoW_locaTime);
        TextView origin = (TextView) infoView.findViewById(R.id.infoW_origin);
        TextView speed = (TextView) infoView.findViewById(R.id.infoW_speed);
        TextView shipAddress = (TextView) infoView.findViewById(R.id.infoW_ShipAddress);
        // Most fields come from the object getCarUserInfo() returns; position time and speed come
        // from the vehicle record itself.
        L.d("--" + carinfo.getCarUserInfo().toString());

        plate.setText("车牌:" + carinfo.getCarUserInfo().getPlate());
        address.setText("当前位置:" + carinfo.getCarUserInfo().getAddress());
        driver.setText("司机:" + carinfo.getCarUserInfo().getDriver());
        mobile.setText("联系电话:" + carinfo.getCarUserInfo().getMobile());
        // gps_time is parsed as a long number and formatted by Utils.LongToDate.
        locaTime.setText("定位时间:" + Utils.LongToDate(Long.parseLong(carinfo.getGps_time())));
        origin.setText("出发地:" + carinfo.getCarUserInfo().getOrigin());
        speed.setText("车速:" + carinfo.getSpeed());
        shipAddress.setText("目的地:" + carinfo.getCarUserInfo().getDestination());
        return infoView;
    }

    /**
     * 点击更多后所显示PopUpWindow
     */
    @SuppressWarnings("deprecation")
    public void showPopUp() {
        // The pop-up offers two report pages, each opened in a web activity through
        // staticutils.getWebActIntent.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout, null);
        TextView productionPlan = (TextView) layout.findViewById(R.id.productionplan);
        TextView sale = (TextView) layout.findViewById(R.id.sale);
        productionPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(staticutils.getWebActIntent("report/cnArrange.html", mContext));
            }
        });
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(staticutils.getWebActIntent("report/cnShipment.html", mContext));
            }
        });
        // Full screen width, as tall as its two entries.
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopUpWindow可点击内部
        popupWindow.setFocusable(true);
        // 设置PopUpWindow外部可点击取消
        popupWindow.setOutsideTouchable(true);
        // 区别于点击内部点击外部 针对于显示方式
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View v = mView.findViewById(R.id.titlebar);
        // Drops down just below the title bar.
        popupWindow.showAsDropDown(v);
    }
}
