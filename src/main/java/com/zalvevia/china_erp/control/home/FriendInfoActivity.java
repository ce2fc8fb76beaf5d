/*
 * Shows another user's profile, identified by the "unid" intent extra, and can open a chat with
 * that user. getUserInfo starts two independent loads: a worker thread fetches the avatar through
 * ChatUtils, and an asynchronous HTTP GET fetches the text fields. Both completion paths increment
 * mShowMsg, and whichever finishes second dismisses the progress dialog. When the profile has no
 * IM user name, the Chinese name is cached under the lowercased unid.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.utils.IMEUserInfo;
import com.hyphenate.easeui.utils.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.oldAcy.ECChatActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.ChatUtils;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends Activity {

    private ImageView mUserPhoto;   //用户头像
    private TextView mUserName;   //用户名
    private TextView mUserJob;   //用户岗位
    private TextView mUserPhone;   //用户电话
    private TextView mUserAccout;   //用户帐号
    private TextView mUserzOrganization;   //用户组织
    private TextView mUserOffPhone;   //用户办公电话
    private TextView mEMUserName;   //即时通讯用户名
    private Context mContext;   //上下文
    private ProgressDialog mDialog;   //对话框
    private String mUnid;   //用户UNID
    private AppVar appVar;  //应用全局变量
    /**
     * Incremented once when a non-null avatar is shown and once when a profile response arrives;
     * reaching 2 means both loads have finished. A failed request or a missing avatar does not
     * increment it.
     */
    private int mShowMsg = 0;  //已加载完成的信息数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_info);
        initViews();
    }

    private void initViews() {
        // The unid is sent as-is in the HTTP query but lowercased for the chat target and the name
        // cache.
        mUnid = getIntent().getStringExtra("unid");
        mContext = this;
        appVar = (AppVar) mContext.getApplicationContext();
        mUserPhoto = (ImageView) findViewById(R.id.id_friend_Photo);
        mUserName = (TextView) findViewById(R.id.id_friend_userName);
        mUserJob = (TextView) findViewById(R.id.id_friend_userJob);
        mUserAccout = (TextView) findViewById(R.id.id_friend_userAccount);
        mUserzOrganization = (TextView) findViewById(R.id.id_friend_organization);
        mUserPhone = (TextView) findViewById(R.id.id_friend_mobile);
        mUserOffPhone = (TextView) findViewById(R.id.id_friend_officePhone);
        mEMUserName = (TextView) findViewById(R.id.id_friend_EMNumber);
        findViewById(R.id.id_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getUserInfo();
    }

    /* 获取用户信息 */
    private void getUserInfo() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle("正在获取用户信息");
        mDialog.setMessage("正在获取用户信息,请稍候");
        L.d("UNID:   " + mUnid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This lookup runs on the worker thread; the avatar view is updated only inside
                // runOnUiThread.
                final IMEUserInfo imeUserInfo = ChatUtils.getImeUserInfo(mContext, mUnid);
                if (imeUserInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bm = imeUserInfo.getBm();
                            // A null bitmap leaves the layout's default image and does not count
                            // towards mShowMsg.
                            if (bm != null) {
                                mUserPhoto.setImageBitmap(bm);
                                mShowMsg++;
                                if (mShowMsg >= 2)
                                    mDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
        // The getDocument endpoint sits under the server path and getOu(). The query below names
        // combest_hr.nsf under the same getOu() value as the database, and the stored cookies go
        // in the request header.
        String url = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/") + "/" + appVar.getOu() + "/" + "combest_mopcontroller.nsf/CBXsp_getDocument.xsp";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.setHeader("cookie", appVar.getCookies());
        params.addQueryStringParameter("db", appVar.getOu() + "/" + "combest_hr.nsf");
        // This items list names exactly the fields read back from the JSON reply in onSuccess.
        params.addQueryStringParameter("items", "shortName,Type,ChineseName,etJobTitle,cellnum,OfficePhoneNumber,ImUserName");
        params.addQueryStringParameter("unid", mUnid);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack() {
            @Override
            public void onSuccess(final ResponseInfo responseInfo) {
                String body = responseInfo.result.toString();
                // Drops the first two characters and the last one around the JSON object. For the
                // 10-character body xx{"a":1}y, substring(2, 9) gives {"a":1}. A body of two or
                // fewer characters yields "", which fails to parse, so the catch runs and every
                // field stays blank.
                String result = body.length() > 2 ? body.substring(2, body.length() - 1) : "";
                L.d("获取用户信息 Result :  " + result);
                mShowMsg++;
                if (mShowMsg >= 2)
                    mDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String cellnum = obj.optString("cellnum");
                    String shortName = obj.optString("shortName");
                    String ChineseName = obj.optString("ChineseName");
                    String ImUserName = obj.optString("ImUserName");
                    // Without an IM name, the Chinese name is stored under the lowercased unid,
                    // the same key form that sendMsg passes as userId.
                    if (TextUtils.isEmpty(ImUserName)) {
                        SPUtils.putStringUserName(mContext, mUnid.toLowerCase(), ChineseName);
                    }
                    String etJobTitle = obj.optString("etJobTitle");
                    String Type = obj.optString("Type");
                    String OfficePhoneNumber = obj.optString("OfficePhoneNumber");
                    // optString returns "" for a missing key, so an absent field shows as empty
                    // text instead of failing.
                    mUserPhone.setText(cellnum);
                    mUserAccout.setText(shortName);
                    mUserName.setText(ChineseName);
                    mEMUserName.setText(ImUserName);
                    mUserJob.setText(etJobTitle);
                    mUserzOrganization.setText(Type);
                    mUserOffPhone.setText(OfficePhoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                L.d("获取用户信息失败");
                ToastUtils.showT(mContext, "获取用户信息失败,请检查网络后重试");
            }
        });
    }

    /* 打开聊天界面 */
    public void sendMsg(View view) {
        Intent intent = new Intent(mContext, ECChatActivity.class);
        intent.putExtra("userId", mUnid.toLowerCase());
        startActivity(intent);
        finish();
    }
}
