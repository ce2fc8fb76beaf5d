/*
 * Tests the group list screen. A group created in NewGroupActivity, which requires a name, is
 * listed on return, and its row opens a group chat. A pull-down refresh fetches groups the server
 * knows but the client does not, and a failed refresh shows a long toast. The list starts with two
 * rows that are not groups, so the first group appears at row 2. Refreshes are driven by real
 * touch events, and then the spinner's animation end is called through reflection.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    private static ListView list(GroupsActivity groups) {
        return groups.findViewById(R.id.list);
    }

    private static void clickRow(GroupsActivity groups, int position) {
        ListView list = list(groups);
        // Passes position as both the position and the id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Pulls the list down past the refresh distance and lets the spinner's move end, which starts the refresh. */
    private static void pullDown(GroupsActivity groups) throws Exception {
        SwipeRefreshLayout swipe = groups.findViewById(R.id.swipe_layout);
        // All events share one down time, and each event's time advances along with the pointer's
        // y.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves 50 px per step from y 50 to y 600, far past the start at y 10.
        for (int y = 50; y <= 600; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's view animation never reports its end by itself
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(swipe.getChildAt(0) instanceof ListView ? 1 : 0)); // the spinner
        assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000)); // the spinner stops, so the list can be pulled again
    }

    @Test
    public void newGroupIsListedOnReturnAndItsRowOpensGroupChat() {
        TestSupport.signIn("zhangsan", "123456");
        ActivityController<GroupsActivity> controller = Robolectric.buildActivity(GroupsActivity.class).setup();
        GroupsActivity groups = controller.get();
        clickRow(groups, 1);
        // Row 1 starts NewGroupActivity for a result; its intent is taken so that screen can be
        // built directly.
        Intent intent = shadowOf(groups).getNextStartedActivityForResult().intent;
        // Pausing and stopping the list stands for leaving it, so restart and resume below take
        // the return path.
        controller.pause().stop();
        NewGroupActivity create = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        create.findViewById(R.id.id_newGroup_create).performClick();
        EditText name = create.findViewById(R.id.id_newGroup_name);
        // An empty name is rejected with this field error, and no group is created.
        assertEquals("请输入群组名称", String.valueOf(name.getError()));
        assertTrue(EMClient.getInstance().groupManager().getAllGroups().isEmpty());
        name.setText("销售群");
        create.findViewById(R.id.id_newGroup_create).performClick();
        // Once a name is given, the group is created and the screen finishes.
        assertTrue(create.isFinishing());
        controller.restart().resume();
        TestSupport.waitUntil(() -> true, 100);
        // The new group appears at row 2, after the two fixed rows.
        assertEquals("销售群", ((TextView) list(groups).getChildAt(2).findViewById(R.id.id_group_name)).getText().toString());

        clickRow(groups, 2);
        ECChatActivity chat = TestSupport.startNext();
        assertEquals("销售群", ((TextView) chat.findViewById(R.id.id_chat_title)).getText().toString());
        ECChatActivityTest.send(chat, "@all 开会");
        // There is only one group, so its id names the group conversation.
        String id = EMClient.getInstance().groupManager().getAllGroups().get(0).getGroupId();
        List<EMMessage> sent = ECChatActivityTest.messages(id, EMConversation.EMConversationType.GroupChat);
        assertEquals(1, sent.size());
        assertEquals(EMMessage.ChatType.GroupChat, sent.get(0).getChatType());
        assertEquals("ALL", sent.get(0).getStringAttribute("em_at_list", null)); // the owner's @all
    }

    @Test
    public void pullToRefreshAsksServerAndFailureShowsLongToast() throws Exception {
        TestSupport.signIn("zhangsan", "123456");
        EMClient.getInstance().groupManager().createGroup("生产群", "", new String[0], "", new EMGroupManager.EMGroupOptions());
        EMClient.getInstance().groupManager().getAllGroups().clear(); // known to the server only
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // Only the two fixed rows are shown, because the server's group is not yet known locally.
        assertEquals(2, list(groups).getChildCount());
        pullDown(groups);
        assertEquals("生产群", ((TextView) list(groups).getChildAt(2).findViewById(R.id.id_group_name)).getText().toString());
        // A successful refresh shows no toast.
        assertEquals(null, ShadowToast.getLatestToast());

        // Makes the next server call fail, so the second refresh reports failure.
        EMClient.getInstance().dropConnection(1);
        pullDown(groups);
        assertEquals("获取群聊信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
