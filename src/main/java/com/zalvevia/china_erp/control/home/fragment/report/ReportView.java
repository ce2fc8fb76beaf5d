/*
 * Shows a sales report screen: after inflating its layout it binds two tappable sections and their
 * labels, then fires two independent GET requests that share one cookie header and one HttpUtils.
 * The first reply fills the order total and the export and domestic sales lines; the second fills
 * the three scheduling lines and the export count. The replies may arrive in either order, since
 * each writes a separate set of labels. Tapping a section opens WebActivity on a fixed bundled
 * HTML page.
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
 * 销售报表
 */
public class ReportView extends Fragment implements View.OnClickListener{
    /**
     * Set in initViews from getActivity(); getData needs it already assigned, since it casts its
     * application context to AppVar.
     */
    private Context mContext;
    private View mView;
    private TextView mOrderExport;
    private TextView mOrderSidm;
    /**
     * The two sections are the only click targets, and onClick tells them apart by id.
     */
    private LinearLayout mExportView;
    private LinearLayout mOrderView;
    /**
     * mExport_1 to mExport_3 and mExportCount are filled by the second request.
     */
    private TextView mExport_1;
    private TextView mExport_2;
    private TextView mExport_3;
    private TextView mExportCount;
    /**
     * Filled by the first request with totalPrice.
     */
    private TextView mOrderCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initViews runs, because that method finds every label through mView.
        mView = inflater.inflate(R.layout.report_view,null);
        initViews();
        return mView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mContext = getActivity();
        mExportView = (LinearLayout) mView.findViewById(R.id.id_export_view);
        mOrderView = (LinearLayout) mView.findViewById(R.id.id_order_view);
        mExport_1 = (TextView) mView.findViewById(R.id.id_export_1);
        mExport_2 = (TextView) mView.findViewById(R.id.id_export_2);
        mExport_3 = (TextView) mView.findViewById(R.id.id_export_3);
        mExportCount = (TextView) mView.findViewById(R.id.id_exportCont);
        mOrderExport = (TextView) mView.findViewById(R.id.id_order_export);
        mOrderSidm = (TextView) mView.findViewById(R.id.id_order_sidm);
        mOrderCount = (TextView) mView.findViewById(R.id.id_orderCount);
        mExportView.setOnClickListener(this);
        mOrderView.setOnClickListener(this);
        //获取数据
        getData();
    }

    /**
     * 请求获取数据
     */
    private void getData() {
        // The application context is cast to AppVar to read the ou and the cookie, while the
        // server path comes from the AppVar singleton. Each value is read once here and reused for
        // both requests.
        AppVar application = (AppVar) mContext.getApplicationContext();
        String ou = application.getOu();
        String server = AppVar.getInstance().getServer("/");
        RequestParams requestParams = new RequestParams();
        // This one params object, carrying only the cookie header, is passed to both requests.
        requestParams.setHeader("cookie",application.getCookies());
        //配置数据
        String url = "http://"+LinkInfo.Host+server+"/"+ou+"/combest_mopcontroller.nsf/CBXsp_getDocSalet.xsp";
        String db = ou+"/combest_produce.nsf";
        String vw = "CBVw_salesOrderSale_M";
        String items = "totalOrder,hadProduce,notHadProduce,totalPrice,exportSales,domesticSale";
        // Unlike the second request, this one sends a vw parameter. items lists six keys, but only
        // totalPrice, exportSales and domesticSale are displayed.
        url +="?db="+db+"&items="+items+"&vw="+vw;
        L.d("请求报表界面数据url 1 :  " +url);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, requestParams,new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String body = String.valueOf(responseInfo.result);
                // Drops two leading characters and one trailing one. A body shorter than three
                // characters becomes an empty string, which new JSONObject rejects.
                String backJson = body.length() > 2 ? body.substring(2,body.length()-1) : "";
                L.d("请求报表界面数据1：  "+backJson);
                try {
                    JSONObject object = new JSONObject(backJson);
                    mOrderCount.setText(object.optString("totalPrice"));
                    mOrderExport.setText("外销:"+object.optString("exportSales"));
                    mOrderSidm.setText("内销:"+object.optString("domesticSale"));
                } catch (JSONException e) {
                    // A parse failure here only prints the stack trace: no toast is shown, and the
                    // labels keep their previous text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                L.d("请求报表界面数据失败1，请检查网络");
                ToastUtils.showT(mContext,"请求报表界面数据失败，请检查网络");
            }
        });

        // url, db and items are reused for the second request. The first request was already given
        // its own url string, so reassigning the variable does not change it.
        url = "http://"+LinkInfo.Host+server+"/"+application.getOu()+"/combest_mopcontroller.nsf/CBXsp_getOrderTotalDoc.xsp";
        db = ou+"/combest_produce.nsf";
        items = "nxTotalNum,noSchedule,totalOrder,scheduling";
        url += "?db="+db+"&items="+items;
        L.d("请求报表界面数据url 2 :  " +url);
        http.send(HttpRequest.HttpMethod.GET, url, requestParams,new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // 去掉响应首尾的包裹字符，得到 JSON 正文
                String body = String.valueOf(responseInfo.result);
                // For example, a 12-character body is cut with substring(2, 11), which keeps
                // characters 2 through 10, nine characters in all.
                String backJson = body.length() > 2 ? body.substring(2,body.length()-1) : "";
                try {
                    JSONObject object = new JSONObject(backJson);
                    mExport_1.setText("外销今日已排期:"+object.optString("scheduling"));
                    mExport_2.setText("外销今日未排期:"+object.optString("noSchedule"));
                    mExport_3.setText("内销今日总数量:"+object.optString("nxTotalNum"));
                    // totalOrder goes into the export count label with no prefix, while
                    // scheduling, noSchedule and nxTotalNum get fixed text prefixes.
                    mExportCount.setText(object.optString("totalOrder"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                L.d("请求报表界面数据失败2，请检查网络");
                // Both failure handlers show the same toast, so only the log lines tell which
                // request failed.
                ToastUtils.showT(mContext,"请求报表界面数据失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_export_view:
                // Each case builds its own Intent, and an id that matches neither case starts
                // nothing.
                Intent exportIntent = new Intent(mContext,WebActivity.class);
                exportIntent.putExtra("url","file:///android_asset/report/cnOrderDetail.html");
                mContext.startActivity(exportIntent);
                break;
            case R.id.id_order_view:
                Intent orderIntent = new Intent(mContext,WebActivity.class);
                orderIntent.putExtra("url","file:///android_asset/chinaWare-alyz_Ram.html");
                mContext.startActivity(orderIntent);
                break;
        }
    }
}
