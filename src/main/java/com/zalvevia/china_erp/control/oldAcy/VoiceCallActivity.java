/*
 * Reuses the whole video call screen, placing a voice call instead and setting the voice-calling
 * flag on the app.
 */
package com.zalvevia.china_erp.control.oldAcy;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 语音通话：与视频通话相同，只是通话类型不同
 */
public class VoiceCallActivity extends VideoCallActivity {

    @Override
    protected void makeCall(String username) throws HyphenateException {
        EMClient.getInstance().callManager().makeVoiceCall(username);
    }

    @Override
    protected void setCalling(boolean calling) {
        mApp.isVoiceCalling = calling;
    }
}
