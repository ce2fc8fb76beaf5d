/*
 * Hosts CustomerFragment in a bare FragmentActivity and checks which asset page each control
 * opens. Its WebView starts on customer.html, and the buttons start activities whose intents carry
 * the page in a url extra. The home button reloads customer.html and takes the highlight colour,
 * and the more button shows a popup whose entry opens the settings page. WebActivityTest's helpers
 * check the same request interception and file-URL settings here.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zalvevia.china_erp.control.home.WebActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerFragmentTest {

    /** Nothing in the app adds CustomerFragment, so the test hosts it. */
    public static class Host extends FragmentActivity {
    }

    /**
     * Takes the next started activity from the application's record, so each call consumes one
     * intent in start order.
     */
    private static String opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void opensItsCrmPagesAndPopup() {
        TestSupport.signIn("zhangsan", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the findViewById
        // calls that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CustomerFragment()).commitNow();
        WebView webView = (WebView) host.findViewById(R.id.webview);
        assertEquals("file:///android_asset/customer.html", shadowOf(webView).getLastLoadedUrl());

        host.findViewById(R.id.redian).performClick();
        assertEquals("file:///android_asset/crm/Hot_customer.html", opened());
        host.findViewById(R.id.jihui).performClick();
        assertEquals("file:///android_asset/crm/Sales_opportunities.html", opened());
        host.findViewById(R.id.dangan).performClick();
        assertEquals("file:///android_asset/crm/cusFile.html", opened());
        host.findViewById(R.id.genjing).performClick();
        assertEquals("file:///android_asset/crm/catchFile.html", opened());
        host.findViewById(R.id.me_title).performClick();
        assertEquals("file:///android_asset/myset.html", opened());

        // Loading about:blank first shows that the shouye click itself loads customer.html again.
        webView.loadUrl("about:blank");
        host.findViewById(R.id.shouye).performClick();
        assertEquals("file:///android_asset/customer.html", shadowOf(webView).getLastLoadedUrl());
        // The selected home tab is coloured #D6460A.
        assertEquals(Color.parseColor("#D6460A"), ((TextView) host.findViewById(R.id.shouye)).getCurrentTextColor());

        host.findViewById(R.id.more_title).performClick();
        // The popup is read from the application's shadow because the click creates it, not the
        // test.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popup_contract).performClick();
        assertEquals("file:///android_asset/myset.html", opened());

        // The fragment's WebView intercepts requests the same way WebActivity does: an asset page
        // naming a database is served from the assets.
        assertTrue(request(webView, "file:///android_asset/crm/Hot_customer.html?db=app.ou/combest_crm.nsf").contains("<h1>热点客户</h1>\n"));
        assertFalse(fileUrlAccess(webView));
    }
}
