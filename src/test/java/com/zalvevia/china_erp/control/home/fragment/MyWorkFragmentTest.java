/*
 * Signs in, opens the fourth Home tab and checks the work grid of MyWorkFragment: its seven item
 * titles in order, and where a tap on each one leads. Each tap's started intent is read from the
 * application's shadow. A WebActivity launch is recorded by its "url" extra and any other screen
 * by its class name, so one list covers both pages and sign screens.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.AtteSignActivity;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.control.home.VisitSignActivity;
import com.zalvevia.china_erp.control.home.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkFragmentTest {
    @Test
    public void workTabShowsItemsAndTapsOpenPagesOrSignScreens() {
        TestSupport.signIn("zhangsan", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab4).performClick();
        // The condition is always true, so this call serves as a pause that lets the tab switch
        // settle; it does not wait for any state.
        TestSupport.waitUntil(() -> true, 300);
        GridView grid = null;
        // Searches every fragment attached to Home; the grid is taken from the last MyWorkFragment
        // found.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyWorkFragment) {
                grid = (GridView) f.getView().findViewById(R.id.id_work_grid);
            }
        }
        assertEquals(Arrays.asList("待审批", "公告", "万年历", "档案", "日志", "拜访签到", "考勤签到"),
                TestSupport.visibleTexts(grid));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Passes i as both position and id, so the click handler sees the item's index
            // whichever one it reads.
            grid.performItemClick(grid.getChildAt(i), i, i);
            // getNextStartedActivity removes one intent per call, so each tap is paired with the
            // screen it started, in order.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String cls = intent.getComponent().getClassName();
            opened.add(cls.equals(WebActivity.class.getName()) ? intent.getStringExtra("url") : cls);
        }
        assertEquals(Arrays.asList("file:///android_asset/oa/oa.html", "file:///android_asset/oa/send_list.html",
                "file:///android_asset/work/calendar.html", "file:///android_asset/crm/cusFile.html",
                "file:///android_asset/work/daily_list.html", VisitSignActivity.class.getName(),
                AtteSignActivity.class.getName()), opened);
    }
}
