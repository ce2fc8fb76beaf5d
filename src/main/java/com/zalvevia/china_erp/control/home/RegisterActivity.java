/*
 * Registers a user by phone number and SMS code. Once the phone field holds a valid number, a
 * four-digit code is generated on the device and sent by SMS. The submit button is enabled only
 * while the typed code equals that code and the phone is still valid. A successful SMS send posts
 * to mHand, which starts a one-minute countdown on the get-code button and sets TIME so repeat
 * requests are refused. Submitting posts the phone number to the server, copies user fields from
 * the JSON reply into the application object, and returns the phone to the caller with result code
 * 100.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.MyCountDownTimer;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class RegisterActivity extends Activity implements View.OnClickListener{
    private EditText mPhone,mChekeCode;
    private ImageView mBack;
    private Button mGetCode,mRegister;
    private Context mContext;
    /**
     * Starts true and is cleared on the first valid phone number, so the code section is revealed
     * and a code is requested automatically only once.
     */
    private boolean isOnes=true;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The code the user must type. Each successful request in getChekeCode replaces it, so only
     * the most recently generated code can enable submit.
     */
    private String chekeCode=newChekeCode();
    /**
     * Static, so every instance of this activity shares it. getChekeCode refuses new codes while
     * it is above 1, and it is set to 60 when an SMS send succeeds.
     */
    public static int TIME=0;
    /**
     * Built on the main thread as the activity is constructed, so the SMS callback can post here
     * to update the button and show a toast on the UI thread.
     */
    private Handler mHand=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A 60000 ms total with 1000 ms ticks, so the get-code button counts down once per
            // second for one minute.
            new MyCountDownTimer(mGetCode, 60000, 1000).start();
            Toast.makeText(mContext,"验证码已发送",Toast.LENGTH_SHORT).show();
            TIME=60;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }
    private void initView(){
        mContext=this;
        mBack=(ImageView)findViewById(R.id.id_Register_Back);
        mPhone=(EditText)findViewById(R.id.edit_phone);
        mChekeCode=(EditText)findViewById(R.id.edit_chekeCode);
        mGetCode=(Button)findViewById(R.id.id_Register_getCode);
        mRegister=(Button)findViewById(R.id.id_Register_submit);

        Drawable drawablePhone = getResources().getDrawable(R.drawable.phone_icon);
        Drawable codeDrawable = getResources().getDrawable(R.drawable.code_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so without these 60x60 bounds
        // the icons would not show.
        drawablePhone.setBounds(0, 0, 60, 60);
        codeDrawable.setBounds(0, 0, 60, 60);
        mPhone.setCompoundDrawables(drawablePhone, null, null, null);
        mChekeCode.setCompoundDrawables(codeDrawable, null, null, null);


        mBack.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utils.chekeIsPhone(s.toString()) && isOnes) {
                    findViewById(R.id.layou_chekeCodeView).startAnimation(Utils.getAnim());
                    findViewById(R.id.layou_chekeCodeView).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_lineview).startAnimation(Utils.getAnim());
                    findViewById(R.id.view_lineview).setVisibility(View.VISIBLE);
                    isOnes = false;
                    getChekeCode(s.toString());
                }
                // Re-checked on phone edits so that changing the number after typing a matching
                // code disables submit again. This is the same rule the code watcher applies.
                if (mChekeCode.getText().toString().equals(chekeCode)&&Utils.chekeIsPhone(s.toString())){
                    mRegister.setBackgroundColor(Color.parseColor("#0f88e8"));
                    mRegister.setEnabled(true);
                }else {
                    mRegister.setBackgroundColor(Color.parseColor("#cdd8dc"));
                    mRegister.setEnabled(false);
                }

            }
        });

        mChekeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher: both the code match and a valid phone are required.
                // For example, typing "0042" when chekeCode is "0042" and the phone is valid turns
                // the button blue and enables it.
                if (s.toString().equals(chekeCode)&&Utils.chekeIsPhone(mPhone.getText().toString())){
                    mRegister.setBackgroundColor(Color.parseColor("#0f88e8"));
                    mRegister.setEnabled(true);
                }else {
                    mRegister.setBackgroundColor(Color.parseColor("#cdd8dc"));
                    mRegister.setEnabled(false);
                }
            }
        });




    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_Register_Back:
                finish();
                break;
            case R.id.id_Register_getCode:
                getChekeCode(mPhone.getText().toString());
                break;
            case R.id.id_Register_submit:
                // The phone number travels as a query parameter, and the POST carries no body
                // parameters.
                String url="http://erp.example/mopcontroller/trainUserRegApp.xsp?cellnum="+mPhone.getText().toString();
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,url,null,new RequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                try {
                                    AppVar app=((AppVar)mContext.getApplicationContext());
                                    // optString does not throw for missing keys, so only an
                                    // unparsable reply reaches the catch. That leaves the activity
                                    // open with nothing stored.
                                    JSONObject json=new JSONObject(responseInfo.result.toString());
                                    String cookie=json.optString("cookie");
                                    String ou=json.optString("ou");
                                    String etJobTitle=json.optString("etJobTitle");
                                    String mail=json.optString("mail");
                                    String deptNum=json.optString("deptNum");
                                    String deptName=json.optString("deptName");
                                    app.setDeptNum(deptNum);
                                    app.setDeptName(deptName);
                                    app.setMail(mail);
                                    // The server's cookie value is stored with the LtpaToken=
                                    // prefix so it can be sent as a cookie later.
                                    app.setCookies("LtpaToken="+cookie);
                                    app.setOu(ou);
                                    app.setUserJob(etJobTitle);
                                    // The intent is never started. It only carries the phone extra
                                    // back to whoever started this activity for a result.
                                    Intent intent=new Intent(mContext, LoginActivity.class);
                                    intent.putExtra("phone", mPhone.getText().toString());
                                    RegisterActivity.this.setResult(100, intent);
                                    RegisterActivity.this.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                // A failed request only logs, so the user stays on this screen and
                                // can submit again.
                                L.d("onFailure  :   ");
                            }
                        }
                );
                break;
        }
    }
    private static String newChekeCode() {
        // Pads to four digits over the range 0000–9999. For example, nextInt returning 42 gives
        // "0042".
        return String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    private void getChekeCode(String phone) {
        if (!Utils.chekeIsPhone(phone)){
            ToastUtils.showT(mContext,"请输入正确的手机号");
        }else {
            // Right after a successful send TIME is 60, so a second tap is refused with the "too
            // frequent" toast.
            if (TIME>1){
                ToastUtils.showT(mContext, "验证码获取太过频繁，请一分钟后重试");
            }else {
                chekeCode = newChekeCode();
                // The SMS text embeds the new code. chekeCode is already replaced before the send
                // finishes, so even a failed send changes the code that enables submit.
                Utils.sendToSms(phone, "您本次操作的验证码为【" + chekeCode + "】", new OnHttpResult() {
                    @Override
                    public void onSuccessful(Object obj) {
                        // Only this exact reply string counts as sent and starts the countdown.
                        // Any other reply, or onFailure, leaves TIME unchanged.
                        if (obj.toString().equals("提交成功")) {
                            mHand.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
            }

        }
    }
}
