/*
 * Checks the conversation list on HomeActivity and the unread badge HomeActivity.mUnMsg as
 * messages arrive and are read. After zhangsan signs in, denglu starts a service that saves
 * friends' names; the test runs that service itself and waits until 李四 and 王五 have names, since
 * the list shows names. Messages are injected through EMClient as if received. Tapping a row opens
 * ECChatActivity, and after that screen has read a chat, Home's badge drops on resume.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUtils;
import com.hyphenate.easeui.utils.SPUtils;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.control.oldAcy.ECChatActivity;
import com.zalvevia.china_erp.model.pojo.SaveUserInfoServer;
import com.zalvevia.china_erp.model.pojo.onHttpOver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EaseChatFragmentTest {
    /**
     * Chat user ids of the signed-in user and two contacts; their display names come from the
     * saved friend list.
     */
    static final String ME = "90631f913aaf96a22fcfbee38920c324", LISI = "f69a9e7fe953cf59a51748fb03abeb4b",
            WANGWU = "12580aed278d854812fc73302c02865f";

    private static void receive(String from, String text) {
        // Builds a received text message from the given id to ME and delivers it as if it came
        // from the chat service.
        EMClient.getInstance().deliverIncomingMessage(EMMessage.createReceiveMessage(from, ME, EMMessage.ChatType.Chat, new EMTextMessageBody(text)));
    }

    @Test
    public void listsConversationsWithUnreadTotalAndTapOpensChat() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        // Both callbacks are empty; the test waits for the started service instead.
        app.denglu(new onHttpOver() {
            public void onOver(String msg) { }
            public void onError(String msg) { }
        });
        // the friend list is saved by the service denglu starts
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000);
        // Robolectric records started services without running them, so the recorded intent is
        // used to create the service here.
        Robolectric.buildService(SaveUserInfoServer.class, shadowOf(app).getNextStartedService()).create();
        TestSupport.waitUntil(() -> !SPUtils.getStringUserName(app, LISI).isEmpty() && !SPUtils.getStringUserName(app, WANGWU).isEmpty(), 5000);
        receive(LISI, "你好");
        receive(LISI, "在吗");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // A condition that holds at once; the call only gives pending work a turn before the list
        // is read.
        TestSupport.waitUntil(() -> true, 100);
        ListView list = home.findViewById(R.id.id_conversation_list);
        long time = EMClient.getInstance().chatManager().getAllConversations().get(LISI).getLastMessage().getMsgTime();
        // One row for 李四: name, the formatted time of the last message, its text, and an unread
        // count of 2.
        assertEquals(Arrays.asList("李四", EaseUtils.getData(time), "在吗", "2"), TestSupport.visibleTexts(list));
        assertEquals("2", HomeActivity.mUnMsg.getText().toString());
        assertEquals(View.VISIBLE, HomeActivity.mUnMsg.getVisibility());

        receive(WANGWU, "收到"); // while the tab is shown
        TestSupport.waitUntil(() -> true, 100);
        // The conversation with the newest message moves to the top.
        assertEquals("王五", TestSupport.visibleTexts(list).get(0));
        // The badge totals unread messages across chats: 2 from 李四 plus 1 from 王五.
        assertEquals("3", HomeActivity.mUnMsg.getText().toString());

        // Row 1 is 李四 now that 王五 is on top.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ECChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LISI, intent.getStringExtra("userId"));
        // chatType 1 is expected for this one-to-one chat.
        assertEquals(1, intent.getIntExtra("chatType", 0));

        // Home is paused and stopped while the chat screen reads 李四's messages. It is then
        // restarted and resumed so it counts again: 3 minus 李四's 2 leaves 1.
        controller.pause().stop();
        Robolectric.buildActivity(ECChatActivity.class, intent).setup(); // reads 李四's messages
        controller.restart().resume();
        TestSupport.waitUntil(() -> true, 100);
        assertEquals("1", HomeActivity.mUnMsg.getText().toString());
    }
}
