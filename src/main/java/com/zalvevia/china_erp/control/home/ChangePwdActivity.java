/*
 * Lets the user change their login password. Three input fields are checked on the UI thread, then
 * the old and new values are URL-encoded and posted to the server on a background thread. The
 * server's reply is toasted, and its text decides what happens next: a wrong-old-password reply
 * clears that field, and a success reply logs the user out through MySettingFragment.loginOut()
 * three seconds later.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.fragment.MySettingFragment;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.combest_util.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePwdActivity extends Activity implements View.OnClickListener {

    private EditText mOldPwd;   //旧密码
    private EditText mNewPwd;   //新密码
    private EditText mNewPwdSure;   //确认新密码
    private ImageView mBack;   //返回
    private Button mChange;   //确认更改
    private Context mContext;   //上下文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_pwd);
        initView();
    }

    private void initView() {
        mContext = this;
        mOldPwd = (EditText) findViewById(R.id.id_pwd_oldPwd);
        mNewPwd = (EditText) findViewById(R.id.id_pwd_newPwd);
        mNewPwdSure = (EditText) findViewById(R.id.id_pwd_newPwdSure);
        mBack = (ImageView) findViewById(R.id.id_pwd_back);
        mChange = (Button) findViewById(R.id.id_pwd_change);
        mChange.setClickable(false);
        // Only the confirmation field is watched, so the check runs when that field changes;
        // editing the new-password field afterwards does not re-run it, which is why onClick
        // compares the two again before sending.
        mNewPwdSure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPwd2 = editable.toString();
                String newPwd1 = mNewPwd.getText().toString();
                // The comparison is exact and case-sensitive, so "abc1" against "abc1 " counts as
                // a mismatch and marks the confirmation field with an error.
                if (!newPwd2.equals(newPwd1)) {
                    mNewPwdSure.setError("两次密码不一致");
                    mChange.setClickable(false);
                } else {
                    mChange.setClickable(true);
                }
            }
        });
        mBack.setOnClickListener(this);
        mChange.setOnClickListener(this);
    }

    /**
     * Percent-encodes a form value as UTF-8, so "a b&c" becomes "a+b%26c" and an & or = inside a
     * password cannot split the parameter string. UTF-8 is always available in Java, so the
     * checked exception is rethrown unchecked instead of being declared.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pwd_back:
                finish();
                break;
            case R.id.id_pwd_change:
                final String oldPwd = mOldPwd.getText().toString();
                final String newPwd = mNewPwd.getText().toString();
                // The checks run in field order and stop at the first failure, which gets both a
                // toast and an error marker on its field.
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtils.showT(mContext, "请输入旧密码");
                    mOldPwd.setError("请输入旧密码");
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showT(mContext, "请输入新密码");
                    mNewPwd.setError("请输入新密码");
                    return;
                }
                if (!newPwd.equals(mNewPwdSure.getText().toString())) {
                    ToastUtils.showT(mContext, "两次密码不一致");
                    mNewPwdSure.setError("两次密码不一致");
                    return;
                }
                AppVar app = (AppVar) mContext.getApplicationContext();
                // The host plus server path and the value of getOu() fill LinkInfo.changePwdUrl;
                // the form body below carries the account taken from the application object.
                final String url = String.format(LinkInfo.changePwdUrl, LinkInfo.Host + AppVar.getInstance().getServer("/"), app.getOu());
                final String param = "account=" + encodeParam(String.valueOf(app.getAccount()))
                        + "&oldPwd=" + encodeParam(oldPwd)
                        + "&newsPassword=" + encodeParam(newPwd);
                // The POST blocks, so it runs off the UI thread; the reply is handed back through
                // runOnUiThread because views may only be touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //去掉服务端返回的 alert('...') 包装
                        final String result = Http.sendPost(url, param, mContext.getApplicationContext())
                                .replace("alert('", "").replace("')", "");
                        // After stripping, a reply such as alert('修改成功') becomes 修改成功, which is
                        // the text toasted and matched below.
                        L.d("修改密码接口:  " + result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showT(mContext, result);
                                // The outcome is chosen by substring. A reply containing 口令不正确
                                // clears and refocuses the old-password field, one containing 修改成功
                                // schedules logout, and any other reply is only toasted.
                                if (result.contains("口令不正确")) {
                                    mOldPwd.setText("");
                                    mOldPwd.setError("旧口令不正确，请重新输入");
                                    mOldPwd.requestFocus();
                                } else if (result.contains("修改成功")) {
                                    ToastUtils.showT(mContext, "修改成功,3秒后退出程序");
                                    // Posting on the button's handler runs the logout on the UI
                                    // thread after 3000 ms, leaving time for the toast to be read.
                                    mChange.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MySettingFragment.loginOut();
                                        }
                                    }, 3000);
                                }
                            }
                        });
                    }
                }).start();
                break;
        }
    }
}
