/*
 * Drives the bearing screen under Robolectric with a signed-in session. It clicks the bottom tabs
 * in turn and checks that the one shared WebView loads the matching bundled asset page, while each
 * tab's icon switches between its selected and unselected mipmap. The last checks use helpers
 * statically imported from WebActivityTest: one fetches a page through the WebView with a query
 * string, and one confirms that file URL access is off.
 */
package com.zalvevia.china_erp.bearing;

import android.webkit.WebView;
import android.widget.ImageView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zalvevia.china_erp.control.home.WebActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BearingActivityTest {

    /**
     * Returns the resource id the ImageView's drawable was created from, read through its
     * Robolectric shadow, so icons are compared by id rather than by pixels.
     */
    private static int icon(BearingActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsLoadTheirPagesAndSwitchIcons() {
        TestSupport.signIn("zhangsan", "123456");
        BearingActivity activity = Robolectric.buildActivity(BearingActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.WebView);
        // The first page shown is publish.html, the same page tab 3 loads further down.
        assertEquals("file:///android_asset/br/publish.html", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.id_ll_tab1).performClick();
        assertEquals("file:///android_asset/br/bearing_info.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.mipmap.page1_sel, icon(activity, R.id.id_img1));
        assertEquals(R.mipmap.page3_notsel, icon(activity, R.id.id_img3));

        activity.findViewById(R.id.id_ll_tab4).performClick();
        assertEquals("file:///android_asset/br/myset.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.mipmap.page1_notsel, icon(activity, R.id.id_img1));
        assertEquals(R.mipmap.page4_sel, icon(activity, R.id.id_img4));

        activity.findViewById(R.id.id_ll_tab3).performClick();
        assertEquals("file:///android_asset/br/publish.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.mipmap.page3_sel, icon(activity, R.id.id_img3));
        assertEquals(R.mipmap.page4_notsel, icon(activity, R.id.id_img4));

        // A query string appended to the asset URL still yields the page body, checked by its
        // heading line.
        assertTrue(request(webView, "file:///android_asset/br/bearing_info.html?db=app.ou/combest_br.nsf").contains("<h1>轴承</h1>\n"));
        assertFalse(fileUrlAccess(webView));
    }
}
