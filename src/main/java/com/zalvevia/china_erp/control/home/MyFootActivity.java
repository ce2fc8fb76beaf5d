/*
 * Shows the current user's sign-in records as a list and can pass their coordinates on to a map
 * screen. onCreate stores the "flag" extra, then initViews starts the first fetch and sets up
 * pull-to-refresh, which allows at most one refetch per three seconds. getSignList picks an
 * endpoint by flag and sends a GET request with the session cookie and account. Its callback
 * parses the JSON array into a new list of MyFoot records and gives it to a new adapter. SignMap
 * turns whatever list is current into a JSON string of lat/lng pairs for FootActivity.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zalvevia.china_erp.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFootActivity extends Activity {

    private String mFlag;

    private ListView mMyFootListView;
    private TextView mSignCount;
    private MyFootAdapter mAdapter;

    private ArrayList<MyFoot> myFoots;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Starting at 0 means the first pull always passes the three-second check, since the current
     * time minus 0 is far above 3000.
     */
    private long lastRefreshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfoot);

        // This must be set before initViews, because initViews calls getSignList, which calls
        // equals on mFlag; if the "flag" extra is missing, that call throws a
        // NullPointerException.
        mFlag = getIntent().getStringExtra("flag");

        initViews();

        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        mSignCount = (TextView) findViewById(R.id.id_SignCount);
        // Concatenating with an empty string turns a missing extra into the text "null" instead of
        // throwing.
        mSignCount.setText("" + getIntent().getStringExtra("signCount"));

        mMyFootListView = (ListView) findViewById(R.id.id_myFootListView);

        myFoots = new ArrayList<>();

        // The request's callbacks use mSwipeLayout, which is assigned a few lines below while this
        // method is still running.
        getSignList();

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);

        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // lastRefreshTime changes only when a fetch starts, not when it finishes.
                        // Example: with the last fetch at 8,500 ms and a pull at 10,000 ms, the
                        // gap is 1,500, not above 3000, so the spinner is stopped and only the
                        // toast shows.
                        if (System.currentTimeMillis() - lastRefreshTime > 3000) {
                            getSignList();
                            lastRefreshTime = System.currentTimeMillis();
                        } else {
                            mSwipeLayout.setRefreshing(false);
                            ToastUtils.showT(MyFootActivity.this, "刷新太快了，请稍后再试");
                        }
                    }
                }
        );

        // 设置下拉进度的主题颜色
        mSwipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_blue_light)
        );
    }

    /**
     * Signing happens on the screen that opened this one, so this only closes the list.
     */
    public void Sign(View view) {
        finish();
    }

    /**
     * Builds one {lat, lng} object per record, in list order, from the list the last successful
     * fetch stored.
     */
    public void SignMap(View view) {
        JSONArray ja = new JSONArray();
        for (int i =0 ; i < myFoots.size() ; i++) {
            JSONObject obj = new JSONObject();
            // JSONObject.put rejects NaN with a JSONException, so a record without coordinates is
            // caught here and left out of the array.
            try {
                obj.put("lat", myFoots.get(i).getLatlng().latitude);
                obj.put("lng", myFoots.get(i).getLatlng().longitude);
                ja.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(this , FootActivity.class);
        // The points travel as a JSON string, and the flag is passed along so the map screen knows
        // which kind of sign-in it is showing.
        intent.putExtra("pts" , ja.toString());
        intent.putExtra("flag" , mFlag);
        startActivity(intent);
    }

    /**
     * 获取签到列表
     */
    private void getSignList() {
        String URL;
        // Flag "2" selects the visit sign-in list, and any other value selects the attendance
        // list.
        if (mFlag.equals("2")) {
            URL = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/") + "/combestbkc/combest_crm.nsf/CBXsp_visitSignList.xsp";
        } else {
            URL = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/") + "/combestbkc/combest_crm.nsf/CBXsp_atteSignList.xsp";
        }

        AppVar app = (AppVar) getApplicationContext();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The session is carried by the cookie held in AppVar, and the account is sent as the
        // "user" query parameter.
        params.setHeader("Cookie", app.getCookies());
        params.addQueryStringParameter("user" , app.getAccount());

        http.send(HttpRequest.HttpMethod.GET, URL, params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                L.d("获取拜访签到所有信息列表 : " + responseInfo.result.toString());
                try {
                    // The body must be a top-level JSON array. Anything else throws JSONException,
                    // which is handled in the catch below, where the earlier list and adapter stay
                    // as they were.
                    JSONArray jsonArray = new JSONArray(responseInfo.result.toString());
                    // 新列表到了才换掉旧的：刷新失败时足迹地图仍画列表里的记录
                    myFoots = new ArrayList<>();
                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        String speakAddress = obj.optString("speakAddress");
                        // 没有经纬度的记录照样列出（NaN），足迹地图不画它
                        double lng = obj.optDouble("lng");
                        double lat = obj.optDouble("lat");
                        String signImg = obj.optString("signImg");
                        String visitUser = obj.optString("visitUser");
                        String name = obj.optString("cnName");
                        String signin_time = obj.optString("signin_time");
                        String visitMobile = obj.optString("visitMobile");
                        String address = obj.optString("address");
                        String remake = obj.optString("remake");
                        // LatLng takes latitude first, so the order here is the reverse of how the
                        // two values were read.
                        MyFoot myFoot = new MyFoot(signImg, name, signin_time, visitUser, visitMobile, address, new LatLng(lat, lng), speakAddress, remake);
                        myFoots.add(myFoot);
                    }

                    mSwipeLayout.setRefreshing(false);

                    // A new adapter is created rather than notifying the old one, because the old
                    // adapter still holds the list that myFoots pointed to before this fetch.
                    mAdapter = new MyFootAdapter(MyFootActivity.this, myFoots);
                    mMyFootListView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    mSwipeLayout.setRefreshing(false);
                    ToastUtils.showT(MyFootActivity.this, "获取签到列表失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only stops the spinner and shows a toast, so the list already
                // shown stays unchanged.
                mSwipeLayout.setRefreshing(false);
                ToastUtils.showT(MyFootActivity.this, "获取签到列表失败，请检查网络");
                L.d("获取拜访签到所有信息列表  : " + s);
            }
        });
    }

    /**
     * Serves the list it was built with; each successful fetch replaces the whole adapter instead
     * of changing that list.
     */
    private class MyFootAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<MyFoot> myFoots;

        public MyFootAdapter(Context mContext, ArrayList<MyFoot> myFoots) {
            this.mContext = mContext;
            this.myFoots = myFoots;
        }

        @Override
        public int getCount() {
            return myFoots.size();
        }

        @Override
        public Object getItem(int i) {
            return myFoots.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, since records carry no key of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_myfoot, null);
            ImageView iv = (ImageView) v.findViewById(R.id.item_img);
            TextView title = (TextView) v.findViewById(R.id.item_title);
            TextView msg = (TextView) v.findViewById(R.id.item_msg);
            TextView remake = (TextView) v.findViewById(R.id.item_remake);

            try {
                // signImg is expected to be base64 image data; if decoding throws, the exception
                // is only logged and the row keeps the layout's default image.
                iv.setImageBitmap(BitmapUtils.base64ToBitmap(myFoots.get(i).getSignImg()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean isAtteSign;

            // optString returns "" for a missing key, so a record with no visitUser field is shown
            // as an attendance sign-in.
            if (myFoots.get(i).getVisitUser().length() == 0) {
                isAtteSign = true;
            } else {
                isAtteSign = false;
            }

            if (isAtteSign) {
                title.setText("考勤签到");
                remake.setVisibility(View.GONE);
            } else {
                title.setText("拜访： " + myFoots.get(i).getVisitUser());
                remake.setVisibility(View.VISIBLE);
                remake.setText(myFoots.get(i).getRemake());
            }

            // With a time T, name N and place P, the line reads "T 来自N(P)".
            msg.setText(myFoots.get(i).getSignin_time() + " 来自" + myFoots.get(i).getName() + "(" + myFoots.get(i).getSpeakAddress() + ")");
            return v;
        }
    }

    /**
     * Holds one parsed record; the string fields come from optString, so a missing field is ""
     * rather than null.
     */
    private class MyFoot {
        private String signImg;
        private String name;
        private String signin_time;
        private String visitUser;
        private String visitMobile;
        private String address;
        private String speakAddress;
        private String remake;

        private LatLng latlng;

        public MyFoot(String signImg, String name, String signin_time, String visitUser, String visitMobile, String address, LatLng latlng, String speakAddress, String remake) {
            this.signImg = signImg;
            this.name = name;
            this.signin_time = signin_time;
            this.visitUser = visitUser;
            this.visitMobile = visitMobile;
            this.address = address;
            this.latlng = latlng;
            this.speakAddress = speakAddress;
            this.remake = remake;
        }

        public String getRemake() {
            return remake;
        }

        public void setRemake(String remake) {
            this.remake = remake;
        }

        public String getSignImg() {
            return signImg;
        }

        public void setSignImg(String signImg) {
            this.signImg = signImg;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSignin_time() {
            return signin_time;
        }

        public void setSignin_time(String signin_time) {
            this.signin_time = signin_time;
        }

        public String getVisitUser() {
            return visitUser;
        }

        public void setVisitUser(String visitUser) {
            this.visitUser = visitUser;
        }

        public String getVisitMobile() {
            return visitMobile;
        }

        public void setVisitMobile(String visitMobile) {
            this.visitMobile = visitMobile;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LatLng getLatlng() {
            return latlng;
        }

        public void setLatlng(LatLng latlng) {
            this.latlng = latlng;
        }

        public String getSpeakAddress() {
            return speakAddress;
        }

        public void setSpeakAddress(String speakAddress) {
            this.speakAddress = speakAddress;
        }
    }
}
