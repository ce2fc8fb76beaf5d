/*
 * Splash screen that waits on a countdown and then either opens the login screen or logs in
 * automatically with stored credentials. On the first run it saves a JSON list of IP addresses
 * under "IpInfo" and starts CheckBestNetwork with them. It then copies the "HOST" preference,
 * falling back to the current value, into the static LinkInfo.Host. TimeOutCount picks the delay,
 * and onFinish calls goToNext. For auto-login, goToNext runs the HTTP login on a new thread, and
 * its callbacks post message 1 (open home) or 2 (show the error, then open login) to mhand.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.model.pojo.onHttpOver;
import com.zalvevia.china_erp.utils.CheckBestNetwork;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.combest_util.Base;
import com.zalvevia.china_erp.utils.httpUtils_;

import java.net.URLEncoder;

import org.json.JSONArray;

public class LogoActivity extends BaseActivity {

    /**
     * Points at "baseUserInfo"; the login success callback reads it again to get the account and
     * password without URL encoding.
     */
    private SharedPreferences mPreferences;
    /**
     * URL-encoded copies of the stored credentials, sent as the form body
     * "userName=...&password=...".
     */
    private String account, pwd;
    private Context mContext;
    /**
     * Kept so onDestroy can cancel it; every branch of onCreate assigns it through TimeOutCount.
     */
    private CountDownTimer mTimer;

    /**
     * Built with the no-argument Handler during construction, so it is tied to the looper of the
     * thread that creates the activity; the login callbacks post here, so screen changes and
     * dialogs run on that thread and not on the worker thread.
     */
    private Handler mhand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(mContext, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    new AlertDialog.Builder(mContext)
                            .setTitle("错误信息")
                            .setMessage(msg.obj + "")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the user acknowledges the error, it falls back to
                                    // manual login and closes the splash.
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        setContentView(R.layout.activity_logo);

        mContext = LogoActivity.this;

        mPreferences = mContext.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE);

        // Missing keys default to "", which encodes to "" and leads to the not-logged-in branch
        // below.
        account = URLEncoder.encode(mPreferences.getString("account", ""));
        pwd = URLEncoder.encode(mPreferences.getString("password", ""));
        // 获得IP信息
        // 先检查该版本是否是第一次运行
        String ipString = getSharedPreferences("IpInfo", Context.MODE_PRIVATE).getString("ipJson", "");
        // ipJson is empty only until the first save, so this seeding runs once and later launches
        // skip it.
        if (TextUtils.isEmpty(ipString)) {
            String[] ips = {"203.0.113.13"};
            JSONArray ja = new JSONArray();
            // Empty entries are skipped, so the stored JSON array holds only non-empty addresses.
            for (int i = 0; i < ips.length; i++) {
                if (!TextUtils.isEmpty(ips[i])) {
                    ja.put(ips[i]);
                }
            }
            // 存到文件
            getSharedPreferences("IpInfo", Context.MODE_PRIVATE).edit().putString("ipJson", ja.toString()).commit();
            // 获取最快的IP
            new CheckBestNetwork(ips, mContext);
        }
        // A saved HOST wins; otherwise the current static value is kept. Writing it back to
        // LinkInfo.Host makes later URLs use it.
        String host = getSharedPreferences("urlInfo", Context.MODE_PRIVATE).getString("HOST", LinkInfo.Host);
        L.d("host : " + host);
        LinkInfo.Host = host;
        // An empty host is treated like a first login: a toast, a 3 s wait, then the login screen.
        if (0 == LinkInfo.Host.length()) {
            ToastUtils.showT(mContext, "获取IP信息失败，请重新设置");
            TimeOutCount(1);
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            //未登录过
            TimeOutCount(1);
        } else {
            //登录过，自动登录
            TimeOutCount(2);
        }
    }

    /**
     * Type 1 opens LoginActivity at once; any other type runs the HTTP login on a new thread, so
     * the request does not block the main thread.
     */
    private void goToNext(final int type, final String account, final String password) {
        if (1 == type) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpUtils_.sendLoginHttp(mContext, "http://" + LinkInfo.Host + "/names.nsf?login",
                            "userName=" + account + "&password=" + password, new OnHttpResult() {
                                @Override
                                public void onSuccessful(Object result) {
                                    // Loads the stored user info, then puts the unencoded account
                                    // and password on the returned AppVar before the IM login and
                                    // denglu.
                                    Base.getUserMsg(LogoActivity.this);
                                    Base.setUserMsgAppVar(LogoActivity.this);
                                    AppVar appVar = (AppVar) result;
                                    appVar.setAccount(mPreferences.getString("account", ""));
                                    appVar.setPassword(mPreferences.getString("password", ""));
                                    httpUtils_.loginEMClient(appVar);
                                    appVar.denglu(new onHttpOver() {
                                        @Override
                                        public void onOver(String info) {
                                            // This may run off the main thread, so it only sends a
                                            // message to mhand.
                                            mhand.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            Message msg = Message.obtain();
                                            msg.what = 2;
                                            msg.obj = message;
                                            mhand.sendMessage(msg);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = errorMessage;
                                    mhand.sendMessage(msg);
                                }
                            });
                }
            }).start();

        }
    }

    /**
     * Type 2 uses a 0 ms countdown, so onFinish fires almost at once; any other type waits 3000
     * ms. onTick is empty, so the 1000 ms interval has no effect.
     */
    private void TimeOutCount(final int type) {
        long time = 3 * 1000;
        if (2 == type) {
            time = 0 * 1000;
        }
        mTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Passes the encoded account and pwd fields set in onCreate.
                goToNext(type, account, pwd);
                L.d("欢迎页加载完成   type :" + type);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开欢迎页后不再跳转
        mTimer.cancel();
    }


}
