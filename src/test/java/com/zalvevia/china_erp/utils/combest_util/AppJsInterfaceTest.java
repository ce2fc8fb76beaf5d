package com.zalvevia.china_erp.utils.combest_util;

import android.content.Intent;
import android.webkit.WebView;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.bearing.BearingActivity;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppJsInterfaceTest {

    private static AppJsInterface app(WebView webView) {
        return (AppJsInterface) shadowOf(webView).getJavascriptInterface("app");
    }

    @Test
    public void pageReadsTheUserAndPostsToTheServer() {
        AppVar appVar = TestSupport.signIn("zhangsan", "123456");
        appVar.setLat(23.5);
        appVar.setLng(116.5);
        AppJsInterface app = app(webView(open("myset.html")));

        assertEquals("张三", app.getUserName());
        assertEquals("销售经理", app.getUserJob());
        assertEquals("demo", app.getOu());
        assertEquals("销售部", app.getDeptName());
        assertEquals("D01", app.getDeptNum());
        assertEquals("zhangsan", app.getAccount());
        assertEquals("[[Admin]]", app.getRoles());
        assertEquals("standard", app.getSys());
        assertTrue(app.getPhoto().length() > 0);
        assertEquals("{'latitude':'23.5','longitude':'116.5'}", app.getLocation());

        String answer = app.postData("http://app.server_address/app.ou/combest_mopcontroller.nsf/CBXsp_getDocument.xsp",
                "db=app.ou/combest_hr.nsf&items=ChineseName&unid=90631F913AAF96A22FCFBEE38920C324");
        assertTrue(answer, answer.contains("\"ChineseName\":\"张三\""));

        assertEquals("", app.get("draft"));
        app.put("draft", "草稿");
        assertEquals("草稿", app.get("draft"));
    }

    @Test
    public void queryChatListsTheConversationAndMarksItRead() throws Exception {
        WebActivity activity = open("hr/userSearch.html");
        AppJsInterface app = app(webView(activity));
        long now = System.currentTimeMillis();
        insertChat(activity, "a", "b", "你好", 0, now);
        insertChat(activity, "b", "a", "在吗", 1, now - 24 * 3600 * 1000L);
        insertChat(activity, "a", "c", "别处", 0, now);

        JSONArray fresh = new JSONObject(app.queryChat("a", "b", true)).getJSONArray("list");
        assertEquals(1, fresh.length());
        assertEquals("你好", fresh.getJSONObject(0).getString("msg"));
        assertEquals(8, fresh.getJSONObject(0).getString("time").length());

        JSONArray all = new JSONObject(app.queryChat("b", "a", false)).getJSONArray("list");
        assertEquals(2, all.length());
        assertEquals("昨天", all.getJSONObject(1).getString("time"));
        assertEquals(0, new JSONObject(app.queryChat("a", "c", true)).getJSONArray("list").length());
    }

    private static void insertChat(WebActivity context, String sender, String receiver, String msg, int isRead, long time) {
        Map<String, Object> row = new HashMap<>();
        row.put("sender", sender);
        row.put("receiver", receiver);
        row.put("msg", msg);
        row.put("isRead", isRead);
        row.put("time", time);
        LiteSql.insert(context, row, "chat");
    }

    @Test
    public void pageOpensScreensAndLogsOut() {
        TestSupport.signIn("zhangsan", "123456");
        TestSupport.rememberLogin("zhangsan", "123456");
        WebActivity activity = open("myset.html");
        AppJsInterface app = app(webView(activity));

        app.startBearing();
        assertEquals(BearingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        app.startWebView("report/cnShipment.html");
        assertEquals("file:///android_asset/report/cnShipment.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        app.logout();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("baseUserInfo", 0).contains("account"));
        assertEquals("", ((AppVar) activity.getApplication()).getUserName());
        assertNull(EMClient.getInstance().getCurrentUser());
    }
}
