/*
 * Checks which page ExternalLinksActivity loads for each "type" extra, and that
 * GroupSearchMessageActivity opens and shows its title.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.content.Intent;
import android.webkit.WebView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalLinksActivityTest {

    /**
     * Builds a new activity on each call and returns the last URL its web view loaded, or null
     * when it loaded none.
     */
    private static String loaded(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalLinksActivity.class).putExtra("type", type);
        ExternalLinksActivity activity = Robolectric.buildActivity(ExternalLinksActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.ExternalLink_WebView)).getLastLoadedUrl();
    }

    @Test
    public void loadsByType() {
        assertEquals("http://m.qunar.com", loaded(1));
        assertEquals("https://common.diditaxi.com.cn/general/webEntry?wx=true#/", loaded(2));
        // Types 0 and 3 load no page.
        assertNull(loaded(0));
        assertNull(loaded(3));
    }

    @Test
    public void groupSearchMessageOpens() {
        GroupSearchMessageActivity activity = Robolectric.buildActivity(GroupSearchMessageActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(TestSupport.visibleTexts(activity.getWindow().getDecorView()).contains("查找群聊记录"));
    }
}
