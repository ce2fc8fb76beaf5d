/*
 * Turns an incoming-call broadcast into the matching call screen. The "from" extra names the
 * caller and the "type" extra picks a video or voice activity, which is then started with
 * isComingCall set.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvevia.china_erp.control.oldAcy.VideoCallActivity;
import com.zalvevia.china_erp.control.oldAcy.VoiceCallActivity;

/**
 * 来电广播：打开视频或语音通话界面
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        // Any type other than "video", including a missing one, opens the voice screen.
        Intent callIntent = new Intent(context, "video".equals(type) ? VideoCallActivity.class : VoiceCallActivity.class);
        callIntent.putExtra("username", from);
        callIntent.putExtra("isComingCall", true);
        // Required because a receiver's context is not an activity, so the start needs a new task.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }
}
