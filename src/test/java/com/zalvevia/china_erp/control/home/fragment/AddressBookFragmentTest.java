/*
 * Tests the 通讯录 tab of HomeActivity as zhangsan. openAddressBook builds Home, selects the tab,
 * keeps the AddressBookFragment's root view and list in fields, and waits for the first load; name
 * reads a row's AddressBook. One test checks the search and organization links and a row's texts,
 * and that tapping 王五 opens FriendInfoActivity with details, photo and a chat link. The other
 * points the app at its own ErpStubServer to check pull-to-refresh limits and how failed or
 * listless replies are handled.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.FriendInfoActivity;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.model.bean.AddressBook;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import erpstub.ErpStubServer;

import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookFragmentTest {
    /**
     * Set by openAddressBook and used by both tests; both fields stay null until it runs.
     */
    private View book;
    private ListView list;

    /** zhangsan's Home with the 通讯录 tab open and its first list loaded. */
    private void openAddressBook() {
        TestSupport.signIn("zhangsan", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab3).performClick();
        // The fragment manager can hold other tabs' fragments too, so only an AddressBookFragment
        // is taken. If there is none, book stays null and the next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressBookFragment) {
                book = f.getView();
            }
        }
        list = (ListView) book.findViewById(R.id.id_AB_listview);
        // The adapter is set only once the list has arrived, so its presence marks the first load
        // as done.
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter() != null, 5000));
    }

    private String name(int row) {
        return ((AddressBook) list.getAdapter().getItem(row)).getName();
    }

    @Test
    public void listFromServerOpensFriendInfoWithDetailsAndPhoto() {
        openAddressBook();
        book.findViewById(R.id.id_AB_search).performClick();
        assertEquals("file:///android_asset/hr/userSearch.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        book.findViewById(R.id.id_AB_organization).performClick();
        assertEquals("file:///android_asset/hr/messagelist-department.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        List<String> texts = TestSupport.visibleTexts(list);
        // In the visible texts, the two entries right after 王五's name are the title and the phone.
        assertEquals("销售员 13800000003", texts.get(texts.indexOf("王五") + 1) + " " + texts.get(texts.indexOf("王五") + 2));
        // Searches upward from the last row for 王五. If he is absent, row goes negative and getItem
        // throws.
        int row = list.getAdapter().getCount() - 1;
        while (!"王五".equals(name(row))) {
            row--;
        }
        pull((SwipeRefreshLayout) book.findViewById(R.id.id_swipe_ly)); // a tap while it reloads opens the row shown
        // getChildAt takes an index among the visible children, hence subtracting the first
        // visible position from the adapter row.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);

        FriendInfoActivity info = TestSupport.startNext();
        ImageView photo = (ImageView) info.findViewById(R.id.id_friend_Photo);
        assertTrue(TestSupport.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && TestSupport.visibleTexts(info.getWindow().getDecorView()).contains("wangwu"), 5000));
        // The decoded photo is expected to be 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        List<String> shown = TestSupport.visibleTexts(info.getWindow().getDecorView());
        // Each detail must appear among the visible texts. The last string is also the userId
        // expected in the chat intent below.
        for (String s : new String[]{"王五", "销售员", "销售部", "13800000003", "0768-0003", "12580aed278d854812fc73302c02865f"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        info.sendMsg(null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getShortClassName gives the name relative to the app package, hence the leading dot.
        assertEquals(".control.oldAcy.ECChatActivity 12580aed278d854812fc73302c02865f",
                chat.getComponent().getShortClassName() + " " + chat.getStringExtra("userId"));
    }

    @Test
    public void pullReloadsAtMostThirtyAndFailureShowsToast() throws Exception {
        // A server of its own lets the user list grow without touching the shared server other
        // tests use.
        ErpStubServer own = ErpStubServer.start();
        try {
            openAddressBook();
            // Host is changed only after the first load, so only the pulls below go to this
            // server.
            LinkInfo.Host = own.host();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) book.findViewById(R.id.id_swipe_ly);
            pull(swipe);
            assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
            // This fresh server lists four people.
            assertEquals(4, list.getAdapter().getCount());
            // Registers 30 phone users, 13900000010 through 13900000039, bringing the server to 34
            // people.
            for (int i = 10; i < 40; i++) {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + own.host()
                        + "/mopcontroller/trainUserRegApp.xsp?cellnum=139000000" + i).openConnection();
                assertEquals(200, c.getResponseCode());
                c.disconnect();
            }
            pull(swipe);
            assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
            // With 34 available, the reload shows only 30, and the first row is 13900000010.
            assertEquals(30, list.getAdapter().getCount());
            assertEquals("13900000010", name(0));

            // Nulling own after stopping it keeps the finally block from stopping it a second
            // time.
            own.stop();
            own = null;
            pull(swipe);
            assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
            assertEquals("获取通讯录列表失败,请检查您的网络状况", ShadowToast.getTextOfLatestToast());

            // A one-element array lets the reply lambda see a body changed later in the test.
            String[] reply = {"\r\n{}\r\n"};
            // The server started here answers status 200 with whatever reply[0] holds at the time
            // of each request.
            HttpServer noList = TestSupport.answering(() -> 200, () -> reply[0]);
            pull(swipe); // a reply with no list leaves the shown one
            assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
            reply[0] = "";
            pull(swipe); // so does an empty reply
            assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
            noList.stop(0);
            // After both odd replies, the 30-row list from before is still shown.
            assertEquals("13900000010", name(0));
        } finally {
            // Restores the app's server address whether or not the test passed, so later tests
            // reach the shared server.
            TestSupport.pointAppAtServer();
            if (own != null) {
                own.stop();
            }
        }
    }
}
