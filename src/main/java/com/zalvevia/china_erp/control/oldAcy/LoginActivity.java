/*
 * Runs the login screen: it loads the saved server host, checks the typed credentials and sends
 * the login request from a worker thread. The result goes through the mhand Handler, which either
 * opens HomeActivity or shows an error. A returning registration result goes through the same
 * post-login sequence of AppVar setup, remember-password and denglu callback. The screen also
 * keeps up to three server addresses as a JSON array under "ipJson" in the "IpInfo" preferences,
 * lets the user add, delete or reset them, and hands the list to CheckBestNetwork. Login is
 * refused while CheckBestNetwork.chekeBestNetWorkState is true.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.control.home.RegisterActivity;
import com.zalvevia.china_erp.model.adapter.ChekeEditTextIsNull;
import com.zalvevia.china_erp.model.adapter.MyIpChekeTextWatch;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.model.pojo.onHttpOver;
import com.zalvevia.china_erp.utils.CheckBestNetwork;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.Utils;
import com.zalvevia.china_erp.utils.combest_util.Base;
import com.zalvevia.china_erp.utils.httpUtils_;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 登陆界面
 */
@SuppressWarnings("all")
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEdAccount;
    private EditText mEdPassword;
    private Button mBtn;
    private Context mContext;
    private CheckBox mRmbPwd;
    private TextView mTvRegister;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. The starting value 0
     * makes the first back press always fall outside the 2000 ms window.
     */
    private long exitTime = 0;//退出双击事件时间
    private TextView mTvSetHost;//设置连接的服务器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initViews();
// ======================================================================================
        //防止在其他设备登陆了该用户
        if (AppVar.LoginType == 1) {
            ToastUtils.showT(this, "用户已经登录到另一个设备");
        } else if (AppVar.LoginType == 2) {
            ToastUtils.showT(this, "当前用户已经被删除");
        }
        // Reset straight after reading, so the notice about another device or a deleted user
        // appears only once and not on later launches of this screen.
        AppVar.LoginType = 0;
// ======================================================================================
        SharedPreferences sp = getSharedPreferences("urlInfo", MODE_PRIVATE);
        // Restores the host saved by the host-setting dialogs under the same "urlInfo"/"HOST" key,
        // falling back to whatever LinkInfo.Host already holds when nothing has been saved.
        LinkInfo.Host = sp.getString("HOST", LinkInfo.Host);

        //动态申请权限
        AndPermission.with(this)
                .requestCode(100)
                .permission(
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_SECURE_SETTINGS",
                        "android.permission.WRITE_APN_SETTINGS",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                .callback(new PermissionListener() {
                    // Both permission callbacks are empty, so the screen behaves the same whether
                    // or not the permissions are granted.
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                    }
                }).start();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mContext = this;
        // A failed network check only shows a toast; the views are still set up and login can
        // still be attempted.
        if (!Base.checkNetwork(mContext)) {//网络无法连接时,发送提示
            Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
        }
        mRmbPwd = (CheckBox) findViewById(R.id.id_RmbPwd);
        mTvRegister = (TextView) findViewById(R.id.id_Register);
        mBtn = (Button) findViewById(R.id.id_login);
        mEdAccount = (EditText) findViewById(R.id.id_Account);
        mEdPassword = (EditText) findViewById(R.id.id_Password);
        mTvSetHost = (TextView) findViewById(R.id.id_setHost);
        // The activity is the single listener for all three views, and onClick tells them apart by
        // view id.
        mBtn.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvSetHost.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_login:
                // While the best-network check is still running, the login attempt is refused so
                // the request does not go out before the host has been chosen.
                if (CheckBestNetwork.chekeBestNetWorkState) {
                    ToastUtils.showT(mContext, "请在最优网络检测完毕再进行操作");
                } else {
                    attemptLogin();
                }
                break;
            case R.id.id_Register://注册
                Intent intent = new Intent(mContext, RegisterActivity.class);
                // Request code 100 is the one onActivityResult handles as a successful
                // registration.
                startActivityForResult(intent, 100);
                break;
            case R.id.id_setHost:
                setIp(v);
                break;
        }
    }

    /**
     * 登陆(非第三方)
     */
    private void attemptLogin() {
        L.d("login......");
        // The dialog is shown before validation, so every exit path below (empty input, success,
        // error) must dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在登陆");
        progressDialog.setMessage("正在登陆请稍候");
        progressDialog.show();
        //切换软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The button is disabled before the checks, and each branch that stops the attempt
        // re-enables it. The mhand Handler also re-enables it for every message, so double taps
        // can't start two requests.
        mBtn.setClickable(false);
        // Both values are URL-encoded because they are placed into a form body joined with '&' and
        // '='. For example, the password "a&b" becomes "a%26b" and so cannot split off a field.
        final String account = URLEncoder.encode(mEdAccount.getText().toString());
        final String password = URLEncoder.encode(mEdPassword.getText().toString());
        //先验证输入用户名和密码是否为空
        if (TextUtils.isEmpty(password)) {
            mEdPassword.setError("密码不能为空!");
            mBtn.setClickable(true);
            progressDialog.dismiss();
        } else if (TextUtils.isEmpty(account)) {
            mEdAccount.setError("用户名不能为空");
            mBtn.setClickable(true);
            progressDialog.dismiss();
        } else {
            // The request is started from a new thread so the UI thread is not blocked. Results
            // come back to the UI only through mhand messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    L.d("http://" + LinkInfo.Host + "/names.nsf?login --- ");
                    httpUtils_.sendLoginHttp(mContext, "http://" + LinkInfo.Host + "/names.nsf?login",
                            "userName=" + account + "&password=" + password,
                            new OnHttpResult() {
                        @Override
                        public void onSuccessful(Object obj) {
                            mBtn.setClickable(true);
                            // The success object is cast to AppVar, so sendLoginHttp must deliver
                            // the application's AppVar instance here.
                            AppVar appVar = (AppVar) obj;
                            // The raw field text is stored here, not the URL-encoded copies used
                            // in the request body.
                            appVar.setAccount(mEdAccount.getText().toString());
                            appVar.setPassword(mEdPassword.getText().toString());
                            Base.getUserMsg(LoginActivity.this);
                            httpUtils_.loginEMClient(appVar);
                            // The remember-password choice is saved before denglu runs, so it is
                            // kept even if the later step reports an error.
                            remenberPwd(mRmbPwd.isChecked());
                            //发送登陆成功的消息
                            appVar.denglu(new onHttpOver() {
                                @Override
                                public void onOver(String msg) {
                                    mhand.sendEmptyMessage(1);
                                    progressDialog.dismiss();
                                }
                                @Override
                                public void onError(String errorMsg) {
                                    Message msg = Message.obtain();
                                    progressDialog.dismiss();
                                    msg.what = 2;
                                    msg.obj = errorMsg;
                                    mhand.sendMessage(msg);
                                }
                            });
                        }
                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed login request takes the same what=2 path as a denglu error,
                            // so both show the same toast and dialog.
                            progressDialog.dismiss();
                            mBtn.setClickable(true);
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = errorMsg;
                            mhand.sendMessage(msg);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so the no-argument
     * Handler binds to the main looper. Messages sent from the worker threads therefore run
     * handleMessage on the UI thread. what=1 means login done, and what=2 carries an error string
     * in obj.
     */
    private Handler mhand = new Handler() {
        public void handleMessage(Message msg) {
            mBtn.setClickable(true);
            switch (msg.what) {
                case 1://登陆成功
                    Intent intent = new Intent();
                    intent.setClass(mContext, HomeActivity.class);
                    // CLEAR_TOP together with finish() removes the login screen, so back from
                    // HomeActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case 2://错误
                    // Concatenating with "" turns a null error into the text "null" instead of
                    // throwing. The same text is shown both as a toast and in a dialog.
                    Toast.makeText(mContext, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    new AlertDialog.Builder(mContext)
                            .setTitle("错误信息")
                            .setMessage("" + msg.obj)
                            .setNegativeButton("确定", null)
                            .show();
                    L.d("登录错误信息:  " + msg.obj);
                    break;
            }
        }
    };

    /**
     * 记住密码
     *
     * @param remember
     */
    private void remenberPwd(boolean remember) {
        // The credentials are saved as plain text under "account" and "password" in the
        // "baseUserInfo" preferences.
        SharedPreferences sp = mContext.getSharedPreferences("baseUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (remember) {
            edit.putString("account", mEdAccount.getText().toString());
            edit.putString("password", mEdPassword.getText().toString());
        } else {
            // clear() removes every key in "baseUserInfo", not only the two written above.
            edit.clear();
        }
        // commit() writes synchronously and so blocks the calling thread until the preferences are
        // stored.
        edit.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent (for example when registration is left without a result) skips the whole
        // block. resultCode is not examined, so any returned data counts as a completed
        // registration.
        if (data != null) {
            switch (requestCode) {
                case 100://账号注册成功返回
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The AppVar is taken from the application context, not from a login
                            // response, since no login request is sent on this path.
                            AppVar appVar = (AppVar) mContext.getApplicationContext();
                            appVar.setAccount(data.getStringExtra("phone"));
                            // The "phone" extra is used as both account and password.
                            appVar.setPassword(data.getStringExtra("phone"));
                            L.d("phone: " + data.getStringExtra("phone"));
                            Base.getUserMsg(LoginActivity.this);
                            httpUtils_.loginEMClient(appVar);
                            // This mirrors the success path of attemptLogin but has no progress
                            // dialog, and it posts the same what=1/what=2 messages to mhand.
                            remenberPwd(mRmbPwd.isChecked());
                            //发送登陆成功的消息
                            appVar.denglu(new onHttpOver() {
                                @Override
                                public void onOver(String msg) {
                                    mhand.sendEmptyMessage(1);
                                }
                                @Override
                                public void onError(String errorMsg) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = errorMsg;
                                    mhand.sendMessage(msg);
                                }
                            });
                        }
                    }).start();
                    break;
            }
        }
    }

    /**
     * 两次返回按钮退出程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at time t shows the hint and sets exitTime to t. A second press at
            // t+1500 ms is within 2000 ms and closes the activity, while one at t+2500 ms shows
            // the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(mContext, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*************************设置Http链接地址*****************************************************************/

    /**
     * 未启用
     * 输入要链接的地址------->>>>>>
     */
    private void showSetHttpUrlAlert() {
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        // An EditText is set before show() so that AlertDialog sets up its window to take text
        // input, since the real layout is swapped in afterwards.
        myDialog.setView(new EditText(this));
        myDialog.show();
        // The custom layout replaces the dialog content only after show(), because the dialog
        // window's content is built when it is first shown.
        myDialog.getWindow().setContentView(R.layout.alert_dialog_seturl);
        final EditText hostInput = (EditText) myDialog.getWindow().findViewById(R.id.Id_Dialog_edRpName);
        if (LinkInfo.Host.length() > 0) {
            hostInput.setText(LinkInfo.Host);
        }
        myDialog.getWindow().findViewById(R.id.Id_Dialog_submitRpName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String host = hostInput.getText().toString();
                if (TextUtils.isEmpty(host)) {
                    Toast.makeText(LoginActivity.this.mContext, "请输入域名", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // checkURL opens a network connection, so it runs on this worker
                            // thread, and each UI update is posted back with runOnUiThread.
                            if (checkURL(host)) {
                                // The host is saved under the same "urlInfo"/"HOST" key that
                                // onCreate reads, and the static LinkInfo.Host is updated so the
                                // next login uses it at once.
                                LoginActivity.this.getSharedPreferences("urlInfo", MODE_PRIVATE)
                                        .edit()
                                        .putString("HOST", host)
                                        .commit();
                                LinkInfo.Host = host;
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showT(LoginActivity.this.mContext, "设置成功,请重新登陆");
                                        myDialog.dismiss();
                                    }
                                });
                            } else {
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this.mContext, "连接打不开，请检查该地址是否有效", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 未启用
     * 输入要链接的地址------->>>>>>
     */
    private void showSetHttpUrlView() {
        final LinearLayout Setview = (LinearLayout) findViewById(R.id.setUrlView);
        // Each call toggles the panel: it animates the panel into view when hidden and hides it
        // otherwise.
        if (Setview.getVisibility() == View.GONE) {
            Setview.startAnimation(Utils.getAnim());
            Setview.setVisibility(View.VISIBLE);
        } else {
            Setview.setVisibility(View.GONE);
        }
        final EditText mUrl = (EditText) findViewById(R.id.id_HostUrl);
        if (LinkInfo.Host.length() > 0) {
            mUrl.setText(LinkInfo.Host);
        } else {
            mUrl.setText("www.server.example");
        }
        final TextView mSet = (TextView) findViewById(R.id.id_setHostUrl);
        // A new click listener replaces the previous one on every call, so only one listener is
        // ever attached.
        mSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String host = mUrl.getText().toString();
                if (TextUtils.isEmpty(host)) {
                    Toast.makeText(LoginActivity.this.mContext, "请输入域名", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (checkURL(host)) {
                                LoginActivity.this.getSharedPreferences("urlInfo", MODE_PRIVATE)
                                        .edit()
                                        .putString("HOST", host)
                                        .commit();
                                LinkInfo.Host = host;
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showT(LoginActivity.this.mContext, "设置成功,请重新登陆");
                                        Setview.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this.mContext, "连接打不开，请检查该地址是否有效", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 尝试连接该地址,无论结果如何都返回true
     */
    public static boolean checkURL(String URLName) {
        try {
            URL url = new URL("http://" + URLName);
            // Header field 0 is the HTTP status line, for example "HTTP/1.1 200 OK", which
            // contains "OK". Any exception, including a missing status line, is caught and
            // ignored.
            String state = url.openConnection().getHeaderField(0);
            if (state.indexOf("OK") != -1) {
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /*********************************************************************/
    public void addIp() {

        // The saved addresses are a JSON array of "a.b.c.d:port" strings, with "[]" as the default
        // when nothing is stored.
        SharedPreferences sp = getSharedPreferences("IpInfo", MODE_PRIVATE);
        String jaStr = sp.getString("ipJson", "[]");
        try {
            final JSONArray ja = new JSONArray(jaStr);
            // The list is capped at three entries because setIp has exactly three display rows and
            // a three-slot array.
            if (ja.length() >= 3) {
                ToastUtils.showT(this, "默认IP最大为三个");
            } else {
                final AlertDialog myDialog = new AlertDialog.Builder(this).create();
                // This uses the same dummy-EditText step as showSetHttpUrlAlert so the swapped-in
                // input fields can bring up the keyboard.
                myDialog.setView(new EditText(this));
                myDialog.show();
                myDialog.getWindow().setContentView(R.layout.layout_ipinput);
                Window window = myDialog.getWindow();
                final EditText ipView1 = (EditText) window.findViewById(R.id.id_ipView1);
                final EditText ipView2 = (EditText) window.findViewById(R.id.id_ipView2);
                final EditText ipView3 = (EditText) window.findViewById(R.id.id_ipView3);
                final EditText ipView4 = (EditText) window.findViewById(R.id.id_ipView4);
                final EditText ipView5 = (EditText) window.findViewById(R.id.id_ipView5);
                // Each watcher is given the next field, chaining the four address fields and then
                // the port field.
                ipView1.addTextChangedListener(new MyIpChekeTextWatch(ipView2));
                ipView2.addTextChangedListener(new MyIpChekeTextWatch(ipView3));
                ipView3.addTextChangedListener(new MyIpChekeTextWatch(ipView4));
                ipView4.addTextChangedListener(new MyIpChekeTextWatch(ipView5));
                myDialog.getWindow().findViewById(R.id.id_saveIp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the four address parts are checked for emptiness; the port field
                        // may be empty.
                        if (!new ChekeEditTextIsNull(ipView1).chekeNull()
                                && !new ChekeEditTextIsNull(ipView2).chekeNull()
                                && !new ChekeEditTextIsNull(ipView3).chekeNull()
                                && !new ChekeEditTextIsNull(ipView4).chekeNull()) {
                            final String ip = ipView1.getText() + "." + ipView2.getText() + "."
                                    + ipView3.getText() + "." + ipView4.getText() + ":" + ipView5.getText();
                            // The duplicate test is a substring search on the whole JSON text, so
                            // any stored entry that contains the new string counts as a match.
                            if (ja.toString().contains(ip)) {
                                ToastUtils.showT(mContext, "请不要添加相同的地址");
                            } else {
                                // put() adds to ja and returns it, so ja now holds the new entry
                                // both in the saved JSON and in the loop that follows.
                                sp.edit().putString("ipJson", ja.put(ip).toString()).commit();
                                //检测可用IP
                                String[] ips = new String[ja.length()];
                                for (int i = 0; i < ja.length(); i++) {
                                    ips[i] = ja.optString(i);
                                }
                                new CheckBestNetwork(ips, mContext);
                                myDialog.dismiss();
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setIp(View view) {
        SharedPreferences sp = getSharedPreferences("IpInfo", MODE_PRIVATE);
        String jaStr = sp.getString("ipJson", "[]");
        // Three empty slots line up with the three rows of the dialog. Slots for missing entries
        // stay "", and saveIpInfo skips them.
        final String[] ips = {"", "", ""};
        try {
            final JSONArray ja = new JSONArray(jaStr);
            final AlertDialog myDialog = new AlertDialog.Builder(this).create();
            myDialog.setView(new EditText(this));
            myDialog.show();
            myDialog.getWindow().setContentView(R.layout.layout_ipset);
            final Window window = myDialog.getWindow();
            TextView ip1 = (TextView) window.findViewById(R.id.id_idText1);
            TextView ip2 = (TextView) window.findViewById(R.id.id_idText2);
            TextView ip3 = (TextView) window.findViewById(R.id.id_idText3);
            final Button del1 = (Button) window.findViewById(R.id.id_delIp1);
            final Button del2 = (Button) window.findViewById(R.id.id_delIp2);
            final Button del3 = (Button) window.findViewById(R.id.id_delIp3);
            Button saveIp = (Button) window.findViewById(R.id.id_addIp);
            final Button resetIp = (Button) window.findViewById(R.id.id_resetIp);
            // The add button closes this dialog before addIp opens its own, and addIp reads the
            // list from preferences again.
            saveIp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                    addIp();
                }
            });
            resetIp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("确认操作")
                            .setMessage("确认将IP地址重置吗?")
                            .setPositiveButton("重置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Reset replaces the whole stored list with a single address
                                    // and then starts the network check on that list alone.
                                    saveIpInfo(new String[]{"203.0.113.13"});
                                    myDialog.dismiss();
                                    new CheckBestNetwork(new String[]{"203.0.113.13"}, mContext);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();

                }
            });
            // Stored entry i fills slot i and shows row i. Rows for slots with no entry stay in
            // their layout's default state.
            for (int i = 0; i < ja.length(); i++) {
                // Copied into a final local so each delete listener clears its own slot and not
                // the last value of i.
                final int finalI = i;
                String ip = ja.optString(i);
                ips[i] = ip;
                if (i == 0) {
                    window.findViewById(R.id.id_ipLayout1).setVisibility(View.VISIBLE);
                    ip1.setText(ip);
                    del1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Example: with slots ["A","B",""], deleting row 1 gives ["","B",""].
                            // saveIpInfo stores ["B"] and returns false, so the check restarts
                            // with the array, empty slot included.
                            ips[finalI] = "";

                            if (saveIpInfo(ips)) {
                                myDialog.dismiss();
                            } else {
                                new CheckBestNetwork(ips, mContext);

                            }
                            // The row is hidden after the save, so the dialog shows the remaining
                            // entries without being rebuilt.
                            window.findViewById(R.id.id_ipLayout1).setVisibility(View.GONE);
                        }
                    });
                }
                if (i == 1) {
                    window.findViewById(R.id.id_ipLayout2).setVisibility(View.VISIBLE);
                    ip2.setText(ip);
                    del2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ips[finalI] = "";

                            if (saveIpInfo(ips)) {
                                myDialog.dismiss();
                            } else {

                                new CheckBestNetwork(ips, mContext);
                            }
                            window.findViewById(R.id.id_ipLayout2).setVisibility(View.GONE);
                        }
                    });
                }
                if (i == 2) {
                    window.findViewById(R.id.id_ipLayout3).setVisibility(View.VISIBLE);
                    ip3.setText(ip);
                    del3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ips[finalI] = "";
                            if (saveIpInfo(ips)) {
                                myDialog.dismiss();
                            } else {
                                new CheckBestNetwork(ips, mContext);
                            }
                            window.findViewById(R.id.id_ipLayout3).setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存非空的IP,全部为空时返回true
     */
    private boolean saveIpInfo(String[] ips) {
        // The array is rebuilt from the non-empty slots only, so deleting the middle of three
        // entries shifts the last one up by one position.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < ips.length; i++) {
            if (!TextUtils.isEmpty(ips[i])) {
                ja.put(ips[i]);
            }
        }
        getSharedPreferences("IpInfo", MODE_PRIVATE)
                .edit()
                .putString("ipJson", ja.toString())
                .commit();
        // The boolean only reports whether the list is now empty; the empty list is saved either
        // way before returning.
        if (ja.length() <= 0) {

            return true;
        }
        return false;
    }
}
