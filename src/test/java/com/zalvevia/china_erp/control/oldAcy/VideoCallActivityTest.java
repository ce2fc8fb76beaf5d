/*
 * Checks the video and voice call screens, driven through the web page bridge and through
 * simulated incoming calls. The first test places a video call through the web bridge and checks
 * how the busy state affects a second incoming call. The second test checks that an incoming call
 * opens the matching screen and that answering and hanging up change that screen. AppVar's
 * isVideoCalling and isVoiceCalling flags track the active call.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {

    /**
     * Reads the call-state label that both call screens show.
     */
    private static String state(VideoCallActivity call) {
        return ((TextView) call.findViewById(R.id.id_call_state)).getText().toString();
    }

    @Test
    public void webBridgePlacesVideoCallAndLeavingTheScreenEndsIt() throws Exception {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        // about:blank loads no page, so only the registered JavaScript interfaces are used.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "about:blank")).setup().get();
        // Calls the video bridge's getVideoCall with the contact name in upper case.
        ECChatActivityTest.callBridge(shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("video"),
                "getVideoCall", ECChatActivityTest.LISI.toUpperCase());
        // The bridge only requests the activity, so the test builds VideoCallActivity itself from
        // the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<VideoCallActivity> controller = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        VideoCallActivity call = controller.get();
        // Short pause so the call screen can update its state label.
        TestSupport.waitUntil(() -> true, 100);
        assertEquals("等待对方接听...", state(call));
        assertTrue(app.isVideoCalling);
        // While a video call is active, a new incoming call is refused and returns false.
        assertFalse(EMClient.getInstance().ringIncomingCall(ECChatActivityTest.WANGWU, "voice")); // busy

        // Pressing back finishes the screen, and destroying it clears the video flag, so new calls
        // are accepted again.
        call.onBackPressed(); // leaving the screen ends the call as 挂断 does
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(app.isVideoCalling);
        assertTrue(EMClient.getInstance().ringIncomingCall(ECChatActivityTest.WANGWU, "voice"));
    }

    @Test
    public void incomingCallsOpenVideoOrVoiceScreenWithAnswer() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        // An incoming voice call opens VoiceCallActivity on its own. The test waits up to two
        // seconds for it.
        EMClient.getInstance().ringIncomingCall(ECChatActivityTest.LISI, "voice");
        VoiceCallActivity voice = TestSupport.waitForActivity(VoiceCallActivity.class, 2000);
        assertEquals("邀请你进行通话", state(voice));
        assertTrue(app.isVoiceCalling);
        assertFalse(app.isVideoCalling);
        voice.findViewById(R.id.id_call_answer).performClick();
        TestSupport.waitUntil(() -> true, 100);
        // After answering, the state label changes and the answer button is hidden.
        assertEquals("通话中", state(voice));
        assertEquals(View.GONE, voice.findViewById(R.id.id_call_answer).getVisibility());
        // Hanging up ends the voice call so the following video call is accepted.
        voice.findViewById(R.id.id_call_hangup).performClick();

        EMClient.getInstance().ringIncomingCall(ECChatActivityTest.LISI, "video");
        VideoCallActivity video = TestSupport.waitForActivity(VideoCallActivity.class, 2000);
        // Checks the exact class, so the voice screen would not satisfy this check.
        assertEquals(VideoCallActivity.class, video.getClass());
        assertEquals(View.VISIBLE, video.findViewById(R.id.id_call_answer).getVisibility());
        assertTrue(app.isVideoCalling);
    }
}
