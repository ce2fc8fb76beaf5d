/*
 * Runs one video call screen for an outgoing or incoming call and is extended by VoiceCallActivity
 * through makeCall and setCalling. onCreate marks the app as in a call, labels the peer, registers
 * a call-state listener and either shows the answer button or places the call. State changes are
 * posted to the UI thread and shown as text, and a disconnect finishes the screen. onDestroy
 * removes the listener, ends any remaining call and clears the in-call flag.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.SPUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;

/**
 * 视频通话
 * extras: username 对方；isComingCall 是否来电
 */
public class VideoCallActivity extends Activity implements View.OnClickListener {
    protected AppVar mApp;
    private String mUsername;
    private TextView mCallState;
    private View mAnswer;

    private EMCallStateChangeListener mCallStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(final CallState callState, CallError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(callState);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        mApp = (AppVar) getApplicationContext();
        // Must follow the mApp assignment because setCalling writes through it; a subclass sets
        // its own flag here.
        setCalling(true);

        mUsername = getIntent().getStringExtra("username");
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        // String.valueOf turns an absent extra into the text "null" instead of throwing; the
        // lower-cased id is the nickname lookup key.
        String name = SPUtils.getStringUserName(this, String.valueOf(mUsername).toLowerCase());
        ((TextView) findViewById(R.id.id_call_name)).setText(TextUtils.isEmpty(name) ? mUsername : name);
        mCallState = (TextView) findViewById(R.id.id_call_state);
        mAnswer = findViewById(R.id.id_call_answer);
        mAnswer.setOnClickListener(this);
        findViewById(R.id.id_call_hangup).setOnClickListener(this);

        EMClient.getInstance().callManager().addCallStateChangeListener(mCallStateListener);
        // Incoming calls wait for the answer button; outgoing calls are placed at once, and a
        // failure only changes the status text.
        if (isComingCall) {
            mAnswer.setVisibility(View.VISIBLE);
            mCallState.setText("邀请你进行通话");
        } else {
            mCallState.setText("正在呼叫...");
            try {
                makeCall(mUsername);
            } catch (HyphenateException e) {
                e.printStackTrace();
                mCallState.setText("呼叫失败");
            }
        }
    }

    /**
     * 发起呼叫，语音通话重写此方法
     */
    protected void makeCall(String username) throws HyphenateException {
        EMClient.getInstance().callManager().makeVideoCall(username);
    }

    /**
     * 标记正在通话，语音通话重写此方法
     */
    protected void setCalling(boolean calling) {
        mApp.isVideoCalling = calling;
    }

    /**
     * Runs on the UI thread from the listener; states not listed leave the text unchanged.
     */
    private void showState(EMCallStateChangeListener.CallState callState) {
        switch (callState) {
            case CONNECTING:
                mCallState.setText("正在连接...");
                break;
            case CONNECTED:
                mCallState.setText("等待对方接听...");
                break;
            case ACCEPTED:
                mAnswer.setVisibility(View.GONE);
                mCallState.setText("通话中");
                break;
            case DISCONNECTED:
                mCallState.setText("通话已结束");
                // Finishing leads to onDestroy, whose endCall is wrapped in a try, so a call that
                // has already ended does not crash it.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_call_answer:
                try {
                    EMClient.getInstance().callManager().answerCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_call_hangup:
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishes even when endCall threw, so the screen always closes on hang-up.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().callManager().removeCallStateChangeListener(mCallStateListener);
        try {
            // 离开通话页面(如返回键)与挂断相同
            EMClient.getInstance().callManager().endCall();
        } catch (Exception e) {
            // 通话已结束
        }
        // Cleared last, so the flag stays set until the call has been ended.
        setCalling(false);
        super.onDestroy();
    }
}
