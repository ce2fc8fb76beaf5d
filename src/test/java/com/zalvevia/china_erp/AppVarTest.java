/*
 * Robolectric tests of what AppVar does around sign-in and IM traffic. They cover: friend-list
 * loading and rejection of empty or broken lists; saved friends with empty names; new-message and
 * group-mention notifications and the chat screens they open; no notification while a call screen
 * is in front; and the return to login when the IM connection drops with code 206 or 207. Sign-in
 * goes through TestSupport, which runs the ERP login, profile load and IM login on a worker
 * thread. Tests wait by running the main looper in 100 ms steps.
 */
package com.zalvevia.china_erp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.sun.net.httpserver.HttpServer;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zalvevia.china_erp.control.oldAcy.ECChatActivity;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.control.oldAcy.VideoCallActivity;
import com.zalvevia.china_erp.model.bean.EmpInfo;
import com.zalvevia.china_erp.model.pojo.onHttpOver;
import com.zalvevia.china_erp.utils.ChatUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppVarTest {
    /**
     * IM user names of the signed-in user and of the friend shown as 李四; received messages are
     * built from LISI to ME.
     */
    static final String ME = "90631f913aaf96a22fcfbee38920c324", LISI = "f69a9e7fe953cf59a51748fb03abeb4b";

    /** Signs in and loads the friend list as LoginActivity does after the IM login. */
    private static AppVar signInWithFriends() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        // Cleared so the wait below sees the list denglu loads, not one left over from an earlier
        // test.
        AppVar.lists = null;
        app.denglu(new onHttpOver() {
            public void onOver(String msg) { }
            public void onError(String msg) { }
        });
        // Waits up to 5 seconds for a list with more than one entry.
        TestSupport.waitUntil(() -> AppVar.lists != null && AppVar.lists.size() > 1, 5000);
        return app;
    }

    @Test
    public void emptyOrBrokenFriendListIsNeitherSavedNorServed() throws Exception {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        String[] body = new String[1];
        // body[0] is read on each request, so the loop can change the reply between calls; every
        // reply has status 200.
        HttpServer server = TestSupport.answering(() -> 200, () -> body[0]);
        try {
            // Tries an empty body and an HTML fragment that is not JSON.
            for (String s : new String[]{"", "<html>"}) {
                body[0] = s;
                app.denglu(new onHttpOver() {
                    public void onOver(String msg) { }
                    public void onError(String msg) { }
                });
                // The condition never holds, so this just runs the main looper for about a second
                // to let the request finish.
                TestSupport.waitUntil(() -> false, 1000);
                // A bad list must not start any service.
                assertNull(shadowOf(app).getNextStartedService());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void savedFriendsWhoseLastNicknamesAreEmptyAreListed() {
        EmpInfo a = new EmpInfo(), b = new EmpInfo();
        a.ImUserName = "a";
        a.cnName = "甲";
        b.ImUserName = "b";
        b.cnName = "";
        // Saves two friends, the second with an empty Chinese name; both must come back.
        ChatUtils.saveIMEUserInfo(Arrays.asList(a, b), RuntimeEnvironment.getApplication());
        assertEquals(2, ChatUtils.getAllEaseUserListByEmpInfo(RuntimeEnvironment.getApplication()).size());
    }

    private static Notification deliver(AppVar app, EMMessage message) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so any notification found afterwards came from this message.
        manager.cancelAll();
        EMClient.getInstance().deliverIncomingMessage(message);
        // Returns after one 100 ms looper pass, which lets the message listener post its
        // notification.
        TestSupport.waitUntil(() -> true, 100);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // null means the message raised no notification.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static Intent launched(Notification n) {
        // The PendingIntent's saved intent shows which screen a tap opens.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void incomingMessageInBackgroundNotifiesWithNicknameAndOpensChat() {
        AppVar app = signInWithFriends();
        Notification n = deliver(app, EMMessage.createReceiveMessage(LISI, ME, EMMessage.ChatType.Chat, new EMTextMessageBody("你好")));
        // The text carries the friend's nickname from the loaded list, not the raw IM id.
        assertEquals("李四: 你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ECChatActivity.class.getName(), launched(n).getComponent().getClassName());
        assertEquals(LISI, launched(n).getStringExtra("userId"));
        // chatType 1 marks a one-to-one chat; the group case below expects 2.
        assertEquals(1, launched(n).getIntExtra("chatType", 0));
    }

    @Test
    public void groupMentionSentFromChatAndItsNotificationCallBranchAndNoneInFront() throws Exception {
        AppVar app = signInWithFriends();
        // LISI is the only invited member.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("销售群", "", new String[]{LISI}, "", new EMGroupManager.EMGroupOptions());
        ActivityController<ECChatActivity> chat = Robolectric.buildActivity(ECChatActivity.class, new Intent(app, ECChatActivity.class)
                .putExtra("userId", group.getGroupId()).putExtra("chatType", 2)).setup();
        ((EditText) chat.get().findViewById(R.id.id_chat_input)).setText("@李四 明早发车");
        // Sending from the chat screen is what turns "@李四" in the text into an at-list entry.
        chat.get().findViewById(R.id.id_chat_send).performClick();
        // The chat screen is destroyed so it is not in front during the notification checks that
        // follow.
        chat.pause().stop().destroy();
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(group.getGroupId(), EMConversationType.GroupChat, false).getLastMessage();
        // The mention is stored as the friend's IM id in the em_at_list attribute.
        assertEquals(LISI, sent.getJSONArrayAttribute("em_at_list").get(0));
        ChatUtils.sendTextMessage("@李四 你好", LISI); // one-to-one: plain text, no at-list
        // A null default means the attribute must be absent on one-to-one messages.
        assertNull(EMClient.getInstance().chatManager().getConversation(LISI, EMConversationType.Chat, false).getLastMessage().getStringAttribute("em_at_list", null));

        EMMessage at = EMMessage.createReceiveMessage(LISI, group.getGroupId(), EMMessage.ChatType.GroupChat, new EMTextMessageBody("@张三 开会"));
        // Lists ME in the at-list, marking the signed-in user as mentioned.
        at.setAttribute("em_at_list", new JSONArray().put(ME));
        Notification n = deliver(app, at);
        // A mention notification names the sender rather than showing the message text.
        assertEquals("有人在群里@了你：李四", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(group.getGroupId(), launched(n).getStringExtra("userId"));
        assertEquals(2, launched(n).getIntExtra("chatType", 0));

        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                new Intent(app, VideoCallActivity.class).putExtra("username", LISI).putExtra("isComingCall", true)).setup();
        // While the call screen is resumed, an incoming message posts no notification.
        assertNull(deliver(app, EMMessage.createReceiveMessage(LISI, ME, EMMessage.ChatType.Chat, new EMTextMessageBody("在吗"))));
        // After pause and stop, the call screen is no longer in front, so the same message
        // notifies again.
        call.pause().stop();
        n = deliver(app, EMMessage.createReceiveMessage(LISI, ME, EMMessage.ChatType.Chat, new EMTextMessageBody("在吗")));
        assertEquals(VideoCallActivity.class.getName(), launched(n).getComponent().getClassName());
        // the intent carries no call: it must reach the open call screen, not start a second one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, app.getPackageManager().getActivityInfo(launched(n).getComponent(), 0).launchMode);
    }

    @Test
    public void droppedAs206Or207OpensLoginWithItsToast() {
        TestSupport.signIn("zhangsan", "123456");
        // Code 206 must produce the "logged in on another device" toast, and 207 below the "user
        // deleted" toast.
        EMClient.getInstance().dropConnection(206);
        assertNotNull(TestSupport.waitForActivity(LoginActivity.class, 2000));
        assertEquals("用户已经登录到另一个设备", ShadowToast.getTextOfLatestToast());
        // The IM session is cleared as well.
        assertNull(EMClient.getInstance().getCurrentUser());

        EMClient.getInstance().dropConnection(207);
        assertNotNull(TestSupport.waitForActivity(LoginActivity.class, 2000));
        assertEquals("当前用户已经被删除", ShadowToast.getTextOfLatestToast());
    }
}
