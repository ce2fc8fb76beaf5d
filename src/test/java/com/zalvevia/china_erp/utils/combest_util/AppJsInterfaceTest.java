/*
 * Checks AppJsInterface, the object a WebActivity page reaches as "app". The tests cover the user
 * and location getters, postData against the test server, the get and put key store, chat queries
 * over rows inserted with LiteSql, and the screen-opening and logout calls. Each test opens a page
 * through WebActivityTest.open and takes the bridge from the page's WebView.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.utils.sqlite.LiteSql;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.zalvevia.china_erp.control.home.WebActivityTest.open;
import static com.zalvevia.china_erp.control.home.WebActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppJsInterfaceTest {

    /**
     * Returns the interface registered under the name "app" on the activity's WebView.
     */
    private static AppJsInterface app(WebActivity activity) {
        return (AppJsInterface) shadowOf(webView(activity)).getJavascriptInterface("app");
    }

    @Test
    public void pageReadsTheUserAndPostsToTheServer() {
        AppVar appVar = TestSupport.signIn("zhangsan", "123456");
        appVar.setLat(23.5);
        appVar.setLng(116.5);
        AppJsInterface app = app(open("myset.html"));

        // Joins eight getters with spaces so one assertion covers them all. The roles value is
        // shown exactly as returned, brackets included.
        assertEquals("张三 销售经理 demo 销售部 D01 zhangsan [[Admin]] standard", String.join(" ", app.getUserName(),
                app.getUserJob(), app.getOu(), app.getDeptName(), app.getDeptNum(), app.getAccount(), app.getRoles(), app.getSys()));
        assertTrue(app.getPhoto().length() > 0);
        // The latitude and longitude set above come back as strings in single-quoted JSON.
        assertEquals("{'latitude':'23.5','longitude':'116.5'}", app.getLocation());

        // The URL and body contain app.server_address and app.ou. The request can only succeed if
        // postData replaces them with the current host and OU.
        String answer = app.postData("http://app.server_address/app.ou/combest_mopcontroller.nsf/CBXsp_getDocument.xsp",
                "db=app.ou/combest_hr.nsf&items=ChineseName&unid=90631F913AAF96A22FCFBEE38920C324");
        assertTrue(answer, answer.contains("\"ChineseName\":\"张三\""));

        // An unset key reads as "". After put, the same key returns the stored value.
        assertEquals("", app.get("draft"));
        app.put("draft", "草稿");
        assertEquals("草稿", app.get("draft"));
    }

    @Test
    public void queryChatListsTheConversationAndMarksItRead() throws Exception {
        WebActivity activity = open("hr/userSearch.html");
        long now = System.currentTimeMillis();
        // Three rows are inserted. One is unread from a to b today, one is read from b to a a day
        // earlier, and one is unread from a to c. For the pair a and b, only the first row is
        // unread.
        Object[][] rows = {{"a", "b", "你好", 0, now}, {"b", "a", "在吗", 1, now - 24 * 3600 * 1000L}, {"a", "c", "别处", 0, now}};
        for (Object[] r : rows) {
            Map<String, Object> row = new HashMap<>();
            row.put("sender", r[0]);
            row.put("receiver", r[1]);
            row.put("msg", r[2]);
            row.put("isRead", r[3]);
            row.put("time", r[4]);
            LiteSql.insert(activity, row, "chat");
        }

        // With the unread-only flag, a and b give just "你好". The read row and the a-to-c row are
        // left out.
        JSONArray fresh = new JSONObject(app(activity).queryChat("a", "b", true)).getJSONArray("list");
        assertEquals(1, fresh.length());
        assertEquals("你好", fresh.getJSONObject(0).getString("msg"));
        // A message from today gets an eight-character time string.
        assertEquals(8, fresh.getJSONObject(0).getString("time").length());

        // Without the flag, the query returns both a–b rows in either direction. The day-old
        // message shows 昨天 as its time.
        JSONArray all = new JSONObject(app(activity).queryChat("b", "a", false)).getJSONArray("list");
        assertEquals(2, all.length());
        assertEquals("昨天", all.getJSONObject(1).getString("time"));
        // The earlier queries marked the a–b rows read, so an unread-only query now finds nothing.
        assertEquals(0, new JSONObject(app(activity).queryChat("a", "b", true)).getJSONArray("list").length());
        // The a–c row was never queried, so it is still unread.
        assertEquals(1, new JSONObject(app(activity).queryChat("a", "c", true)).getJSONArray("list").length());
    }

    @Test
    public void pageOpensScreensAndLogsOut() {
        TestSupport.signIn("zhangsan", "123456");
        TestSupport.rememberLogin("zhangsan", "123456");
        WebActivity activity = open("myset.html");
        AppJsInterface app = app(activity);

        app.startBearing();
        // startBearing opens the activity whose class name ends in BearingActivity.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".BearingActivity"));
        app.startWebView("report/cnShipment.html");
        assertEquals("file:///android_asset/report/cnShipment.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Logout opens login with CLEAR_TOP and finishes this page. It also removes the saved
        // account, empties the app's user name and leaves no EM user.
        app.logout();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith(".LoginActivity"));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("baseUserInfo", 0).contains("account"));
        assertEquals("", ((AppVar) activity.getApplication()).getUserName());
        assertNull(EMClient.getInstance().getCurrentUser());
    }
}
