/*
 * Shows the user list of the HR database as a pull-to-refresh ListView, with shortcuts to search
 * and organization pages. onCreateView builds the views and starts the first load. getUserInfoList
 * sends a GET request carrying the session cookie and parses the returned list into a fresh
 * collection. On success it stores that collection in mAddressBookDatas and posts message 1 to
 * mHandler, which binds a new adapter and stops the refresh spinner. Tapping a row opens the
 * friend detail screen for that row's unid.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.FriendInfoActivity;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.model.adapter.AddressBookAdapter;
import com.zalvevia.china_erp.model.bean.AddressBook;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookFragment extends Fragment implements View.OnClickListener{

    private View mView;
    private Context mContext;
    private TextView mSearch;
    private LinearLayout mOrganization;
    private ListView mListView;
    private AddressBookAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Holds the list from the last successful load; mHandler reads it when it builds the adapter,
     * so it must be assigned before message 1 is sent.
     */
    private ArrayList<AddressBook> mAddressBookDatas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_addressbook_, null);
        initView();
        // The first load starts as soon as the views exist, so the list fills without a pull
        // gesture.
        getUserInfoList();
        return mView;
    }

    private void initView() {
        mContext = getActivity();
        mSearch = (TextView) mView.findViewById(R.id.id_AB_search);
        mOrganization = (LinearLayout) mView.findViewById(R.id.id_AB_organization);
        mListView = (ListView) mView.findViewById(R.id.id_AB_listview);

        mSearch.setOnClickListener(this);
        mOrganization.setOnClickListener(this);

        mSwipeLayout = (SwipeRefreshLayout) mView.findViewById(R.id.id_swipe_ly);
        // A pull-down runs the same loader; the spinner is stopped again by mHandler on success or
        // by the failure branches.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfoList();
            }
        });
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_blue_light));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, FriendInfoActivity.class);
                // The detail screen receives only the row's unid. The listener reads mAdapter,
                // which exists once the first load has succeeded, and rows can only be tapped
                // after that.
                intent.putExtra("unid", mAdapter.getItem(position).getUnid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_AB_search:
                Intent intent1 = new Intent(mContext, WebActivity.class);
                // Both shortcuts open the same web activity, each with a different packaged asset
                // page as its url extra.
                intent1.putExtra("url", "file:///android_asset/hr/userSearch.html");
                mContext.startActivity(intent1);
                break;
            case R.id.id_AB_organization:
                Intent intent2 = new Intent(mContext, WebActivity.class);
                intent2.putExtra("url", "file:///android_asset/hr/messagelist-department.html");
                mContext.startActivity(intent2);
                break;

        }
    }

    /**
     * Message 1 is the only case handled; any other what value is ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://数据加载完成
                    // A new adapter is built on every successful load instead of updating the old
                    // one, so the whole list is replaced at once.
                    mAdapter = new AddressBookAdapter(mAddressBookDatas, mContext);
                    mListView.setAdapter(mAdapter);
                    mSwipeLayout.setRefreshing(false);
                    break;

            }
        }
    };

    /**
     * Each call sends a new request. Overlapping refreshes each build their own list, and the last
     * one to succeed wins.
     */
    public void getUserInfoList(){
        // 每次请求填自己的列表，成功后才替换当前列表
        final ArrayList<AddressBook> datas = new ArrayList<>();
        AppVar app = (AppVar) mContext.getApplicationContext();
        String url = "http://%s/%s/combest_mopcontroller.nsf/CBXsp_getDocList.xsp";
        // The host part is LinkInfo.Host followed by the server path, and the organization unit
        // becomes the first path segment ahead of the controller database.
        url = String.format(url, LinkInfo.Host + app.getServer("/"), app.getOu());
        // The query names the HR database under the same organization unit, a view sorted by short
        // name and three item columns. start=0&count=30 asks for the first 30 entries only.
        String params = "?db=%s/combest_hr.nsf&vw=CBVw_pmUserListByShortName&items=ChineseName,etJobTitle,cellnum&start=0&count=30";
        params = String.format(params, app.getOu());
        L.d("获取通讯录列表url :  " + url + params);
        HttpUtils http = new HttpUtils();
        RequestParams ReqParams = new RequestParams();
        // The stored cookies are sent so that the server treats the request as the logged-in
        // session.
        ReqParams.setHeader("cookie", app.getCookies());
        http.send(HttpRequest.HttpMethod.GET,url + params , ReqParams, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                // The body is expected to wrap the JSON object in two extra characters at each
                // end. For example, a 20-character result keeps characters 2 to 17. A result of 3
                // characters or fewer becomes "", which makes the JSONObject constructor throw and
                // lands in the catch branch.
                String jsonStr = result.length() > 3 ? result.substring(2, result.length() - 2) : "";
                L.d("请求通讯录列表 ： " + jsonStr);
                try {
                    // A body without a "list" array also throws JSONException, so the current list
                    // is kept.
                    JSONArray ja = new JSONObject(jsonStr).getJSONArray("list");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.optJSONObject(i);
                        String name = obj.optString("ChineseName");
                        String cellnum = obj.optString("cellnum");
                        String unid = obj.optString("unid");
                        String etJobTitle = obj.optString("etJobTitle");
                        AddressBook addressBook = new AddressBook(unid, name, cellnum, etJobTitle);
                        datas.add(addressBook);
                    }
                    // The list is published only after every row parsed, so a failure midway
                    // leaves the previous list on screen.
                    mAddressBookDatas = datas;
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    // On a parse failure the spinner is stopped here, because no message reaches
                    // mHandler.
                    mSwipeLayout.setRefreshing(false);
                    e.printStackTrace();
                    ToastUtils.showT(mContext, "获取通讯录列表失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the old list stays and only the spinner and a toast react.
                mSwipeLayout.setRefreshing(false);
                L.d("请求通讯录列表失败");
                e.printStackTrace();
                ToastUtils.showT(mContext, "获取通讯录列表失败,请检查您的网络状况");
            }
        });
    }
}
