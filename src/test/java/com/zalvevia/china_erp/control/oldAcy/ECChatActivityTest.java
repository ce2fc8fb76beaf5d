/*
 * Tests the chat screen opened from a friend's profile and from the page bridge "chat". Typed text
 * is sent to the one-to-one conversation, blank input is not sent, and an incoming message either
 * shows in the open chat or raises the unread count of another conversation. The static helpers
 * and id constants are package-visible, and GroupsActivityTest reuses send and messages. The
 * screens are opened with upper-case ids, while conversations are looked up under the lowercase
 * ones.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.FriendInfoActivity;
import com.zalvevia.china_erp.control.home.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ECChatActivityTest {
    /**
     * Lowercase user ids; conversations are looked up under these exact strings.
     */
    static final String ME = "90631f913aaf96a22fcfbee38920c324", LISI = "f69a9e7fe953cf59a51748fb03abeb4b",
            WANGWU = "12580aed278d854812fc73302c02865f";

    /** Types the text and taps 发送. */
    static void send(ECChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_chat_input)).setText(text);
        chat.findViewById(R.id.id_chat_send).performClick();
        // The condition is always true, so this is only a pause that lets the send handler run.
        TestSupport.waitUntil(() -> true, 100);
    }

    static List<EMMessage> messages(String id, EMConversation.EMConversationType type) {
        // The third argument creates the conversation when none exists, so a conversation with no
        // messages gives an empty list.
        return EMClient.getInstance().chatManager().getConversation(id, type, true).getAllMessages();
    }

    /** Calls a JavascriptInterface method as the page's script does. */
    static void callBridge(Object bridge, String method, String arg) throws Exception {
        // Only a public method that takes a single String matches; otherwise getMethod throws
        // NoSuchMethodException.
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // An exception thrown by the bridge reaches the test wrapped in InvocationTargetException.
        m.invoke(bridge, arg);
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals the given string
     * exactly, and returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop runs only for view groups, so a leaf that does not match falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void friendInfoSendMessageOpensChatThatSendsTypedTextButNotEmpty() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent(app, FriendInfoActivity.class).putExtra("unid", LISI.toUpperCase())).setup().get();
        // Waits for the profile's name and photo to load before the button is used; the result of
        // the wait is not asserted.
        TestSupport.waitUntil(() -> "李四".contentEquals(((TextView) info.findViewById(R.id.id_friend_userName)).getText())
                && ((ImageView) info.findViewById(R.id.id_friend_Photo)).getDrawable() != null, 5000);
        withText(info.getWindow().getDecorView(), "发送消息").performClick();
        ECChatActivity chat = TestSupport.waitForActivity(ECChatActivity.class, 2000);
        assertEquals("李四", ((TextView) chat.findViewById(R.id.id_chat_title)).getText().toString());

        send(chat, "你好");
        // Whitespace-only input counts as empty, so only 你好 is sent.
        send(chat, "   ");
        // The lookup uses the lowercase id even though the profile was opened with the upper-case
        // one.
        List<EMMessage> sent = messages(LISI, EMConversation.EMConversationType.Chat);
        assertEquals(1, sent.size());
        assertEquals(EMMessage.ChatType.Chat, sent.get(0).getChatType());
        assertEquals("你好", ((EMTextMessageBody) sent.get(0).getBody()).getMessage());
        assertTrue(TestSupport.visibleTexts(chat.findViewById(R.id.id_chat_list)).contains("你好"));
    }

    @Test
    public void webBridgeToChatOpensChatWhereIncomingMessagesShowOrCountAsUnread() throws Exception {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", "about:blank")).setup().get();
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("chat");
        callBridge(bridge, "toChat", LISI.toUpperCase());
        ECChatActivity chat = TestSupport.waitForActivity(ECChatActivity.class, 2000);
        send(chat, "hello");
        assertEquals(1, messages(LISI, EMConversation.EMConversationType.Chat).size());

        // The first message comes from the open chat's peer, the second from another user.
        EMClient.getInstance().deliverIncomingMessage(EMMessage.createReceiveMessage(LISI, ME, EMMessage.ChatType.Chat, new EMTextMessageBody("收到")));
        EMClient.getInstance().deliverIncomingMessage(EMMessage.createReceiveMessage(WANGWU, ME, EMMessage.ChatType.Chat, new EMTextMessageBody("在吗")));
        assertTrue(TestSupport.waitUntil(() -> TestSupport.visibleTexts(chat.findViewById(R.id.id_chat_list)).contains("收到"), 2000));
        // The message in the open conversation counts as read, while the other user's message
        // stays unread at 1.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(LISI, EMConversation.EMConversationType.Chat, false).getUnreadMsgCount());
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(WANGWU, EMConversation.EMConversationType.Chat, false).getUnreadMsgCount());
    }
}
