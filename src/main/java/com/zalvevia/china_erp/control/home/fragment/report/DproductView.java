/*
 * Shows a production report screen: it inflates a layout of nine tappable rows and four count
 * labels, binds them, and at once sends one GET request whose JSON reply fills the four counts.
 * Tapping a row opens WebActivity on a bundled HTML asset URL chosen by the row's id, which
 * differs only in its key query parameter. The click and network paths all use the context and
 * views captured in initViews, so that method must run before either of them.
 */
package com.zalvevia.china_erp.control.home.fragment.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生产报表
 */
public class DproductView extends Fragment implements View.OnClickListener{

    /**
     * Taken from getActivity() in initViews and used for the Intent, the toasts and startActivity,
     * so it stays null until the view has been created.
     */
    private Context mContext;
    /**
     * Root of the inflated layout; every findViewById lookup goes through it.
     */
    private View mView;

    /**
     * The nine rows mLayout1 to mLayout9 serve only as click targets, and this fragment is the
     * listener for each of them.
     */
    private LinearLayout mLayout1;

    private LinearLayout mLayout2;

    private LinearLayout mLayout3;

    private LinearLayout mLayout4;

    private LinearLayout mLayout5;

    private LinearLayout mLayout6;

    private LinearLayout mLayout7;

    private LinearLayout mLayout8;

    private LinearLayout mLayout9;

    /**
     * The four labels receive the jqzs, jlzs, ntzs and cxzs values from getData, in that order.
     */
    private TextView mTvCount1;

    private TextView mTvCount2;

    private TextView mTvCount3;

    private TextView mTvCount4;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initViews runs, because that method looks up every child view through
        // mView.
        mView = inflater.inflate(R.layout.dproduct_view, null);
        initViews();
        return mView;
    }

    private void initViews() {
        mContext = getActivity();
        mLayout1 = (LinearLayout) mView.findViewById(R.id.id_layout1);
        mLayout2 = (LinearLayout) mView.findViewById(R.id.id_layout2);
        mLayout3 = (LinearLayout) mView.findViewById(R.id.id_layout3);
        mLayout4 = (LinearLayout) mView.findViewById(R.id.id_layout4);
        mLayout5 = (LinearLayout) mView.findViewById(R.id.id_layout5);
        mLayout6 = (LinearLayout) mView.findViewById(R.id.id_layout6);
        mLayout7 = (LinearLayout) mView.findViewById(R.id.id_layout7);
        mLayout8 = (LinearLayout) mView.findViewById(R.id.id_layout8);
        mLayout9 = (LinearLayout) mView.findViewById(R.id.id_layout9);
        mTvCount1 = (TextView) mView.findViewById(R.id.id_count1);
        mTvCount2 = (TextView) mView.findViewById(R.id.id_count2);
        mTvCount3 = (TextView) mView.findViewById(R.id.id_count3);
        mTvCount4 = (TextView) mView.findViewById(R.id.id_count4);
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
        mLayout4.setOnClickListener(this);
        mLayout5.setOnClickListener(this);
        mLayout6.setOnClickListener(this);
        mLayout7.setOnClickListener(this);
        mLayout8.setOnClickListener(this);
        mLayout9.setOnClickListener(this);
        // Called last, after the count labels are bound, because the response callback writes
        // straight into them.
        getData();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built on every tap; the switch only adds the url extra that WebActivity
        // receives.
        Intent i = new Intent(mContext, WebActivity.class);
        // The first four rows point at chinaWare-alyz.html and the last five at
        // chinaWare-alyz_three.html.
        switch (v.getId()){
            case R.id.id_layout1:
                i.putExtra("url","file:///android_asset/chinaWare-alyz.html?key=jq");
                break;
            case R.id.id_layout2:
                i.putExtra("url","file:///android_asset/chinaWare-alyz.html?key=jl");
                break;
            case R.id.id_layout3:
                i.putExtra("url","file:///android_asset/chinaWare-alyz.html?key=nt");
                break;
            case R.id.id_layout4:
                i.putExtra("url","file:///android_asset/chinaWare-alyz.html?key=cx");
                break;
            case R.id.id_layout5:
                i.putExtra("url","file:///android_asset/chinaWare-alyz_three.html?key=cc");
                break;
            case R.id.id_layout6:
                i.putExtra("url","file:///android_asset/chinaWare-alyz_three.html?key=zn");
                break;
            case R.id.id_layout7:
                i.putExtra("url","file:///android_asset/chinaWare-alyz_three.html?key=cxsh");
                break;
            case R.id.id_layout8:
                i.putExtra("url","file:///android_asset/chinaWare-alyz_three.html?key=sc");
                break;
            case R.id.id_layout9:
                i.putExtra("url","file:///android_asset/chinaWare-alyz_three.html?key=pb");
                break;
        }
        mContext.startActivity(i);
    }

    /**
     * 获取数据
     */
    private void getData(){
        String url = "http://"+LinkInfo.Host+ AppVar.getInstance().getServer("/")+"/"+ AppVar.getInstance().getOu() + "/combest_mopcontroller.nsf/CBXsp_getDocDproduct.xsp";
        // vw and items are comma-separated lists of four entries each; the items names are the
        // keys read back from the reply.
        String vw = "CBVw_analysis_jq_date,CBVw_analysis_jl_D,CBVw_analysis_lld_D,CBVw_analysis_cxcj_D";
        String db = AppVar.getInstance().getOu()+"/combest_portal.nsf";
        String items = "jqzs,jlzs,ntzs,cxzs";
        url += "?db="+db+"&vw="+vw+"&items="+items;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The cookie string held by AppVar is sent as this request's cookie header.
        params.setHeader("cookie", AppVar.getInstance().getCookies());
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String body = String.valueOf(responseInfo.result);
                // Drops the first two characters and the last one before parsing, so a
                // 10-character body keeps characters 2 through 8. A body of two characters or
                // fewer becomes an empty string, which new JSONObject rejects, so control lands in
                // the catch block.
                String backJson = body.length() > 2 ? body.substring(2,body.length()-1) : "";
                L.d("生产报表界面获取数据:  "+backJson);
                try {
                    JSONObject obj = new JSONObject(backJson);
                    // optString returns an empty string for a missing key, so an absent field
                    // blanks its label instead of throwing.
                    mTvCount1.setText(obj.optString("jqzs"));
                    mTvCount2.setText(obj.optString("jlzs"));
                    mTvCount3.setText(obj.optString("ntzs"));
                    mTvCount4.setText(obj.optString("cxzs"));
                } catch (JSONException e) {
                    // A body that does not parse shows a toast, and the labels keep whatever they
                    // held before.
                    ToastUtils.showT(mContext,"获取生产数据失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure only toasts and logs, and the counts are left unchanged.
                ToastUtils.showT(mContext,"获取生产数据失败,请检查网络后重试");
                L.d("获取生产报表界面数据失败,请检查网络后重试");
            }
        });
    }
}
