package com.zalvevia.china_erp.control.home.staticutil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import static com.zalvevia.china_erp.control.home.WebActivityTest.call;
import static com.zalvevia.china_erp.control.home.WebActivityTest.open;
import static com.zalvevia.china_erp.control.home.WebActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaticutilsTest {

    /** The screen the app started last, checked to be of the named class. */
    private static Intent started(String screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen, intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        return intent;
    }

    @Test
    public void bridgesOpenTheirScreens() throws Exception {
        WebView webView = webView(open("oa/oa.html"));
        call(webView, "chat", "toChat", "ABC");
        assertEquals("abc", started("ECChatActivity").getStringExtra("userId"));
        call(webView, "video", "getVideoCall", "ABC");
        Intent video = started("VideoCallActivity");
        assertEquals("abc", video.getStringExtra("username"));
        assertFalse(video.getBooleanExtra("isComingCall", true));
        call(webView, "groups", "getGroups");
        started("GroupsActivity");
        call(webView, "AndroidFunctions", "startActivityByHtml5", "work/calendar.html");
        assertEquals("file:///android_asset/work/calendar.html", started("WebActivity").getStringExtra("url"));
        call(webView, "AndroidFunctions", "startActivity", 1);
        started("AtteSignActivity");
        call(webView, "AndroidFunctions", "startActivity", 2);
        started("VisitSignActivity");
        call(webView, "AndroidFunctions", "startActivity", 3);
        started(null);
        call(webView, "webAct", "open", "oa/send_list.html");
        assertEquals("file:///android_asset/oa/send_list.html", started("WebActivity").getStringExtra("url"));
    }

    @Test
    public void hostOuAndLocationGoToThePage() throws Exception {
        TestSupport.signIn("zhangsan", "123456");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.5);
        fix.setLongitude(116.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "潮州市'O\"<b>");
        address.setThoroughfare("枫春路");
        address.setFeatureName("潮州站");
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        ReflectionHelpers.setStaticField(LocationClient.class, "geocoder", geocoder);
        try {
            WebView webView = webView(open("crm/catchFile.html"));
            assertEquals(LinkInfo.Host, call(webView, "appHost", "getHost"));
            assertEquals("demo", call(webView, "appOu", "getOu"));

            call(webView, "aap", "dada");
            assertTrue(TestSupport.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"), 2000));
            assertEquals("javascript:theLocation('116.5','23.5','枫春路','潮州站','潮州市\\u0027O\\u0022\\u003cb\\u003e')",
                    shadowOf(webView).getLastLoadedUrl());
        } finally {
            ReflectionHelpers.setStaticField(LocationClient.class, "geocoder", null);
        }
    }

    @Test
    public void alertAndConfirmShowTheirDialogs() {
        WebView webView = webView(open("oa/oa.html"));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final boolean[] confirmed = new boolean[1];
        JsResult.ResultReceiver receiver = result -> confirmed[0] = result.getResult();

        assertTrue(chrome.onJsAlert(webView, "", "已保存", new JsResult(receiver)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("智慧ERP提示信息", shadowOf(alert).getTitle().toString());
        assertEquals("已保存", shadowOf(alert).getMessage().toString());
        assertTrue(confirmed[0]);

        confirmed[0] = false;
        JsResult cancelled = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(webView, "", "确定删除？", cancelled));
        assertEquals("确定删除？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertTrue(chrome.onJsConfirm(webView, "", "确定删除？", new JsResult(receiver)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
