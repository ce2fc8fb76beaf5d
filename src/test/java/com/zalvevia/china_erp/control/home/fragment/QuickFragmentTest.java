/*
 * Drives QuickFragment, the quick tab of Home, through its edit mode. While editing, a tap moves
 * an item between the added grid and the not-added grid; otherwise a tap opens the item's page or
 * screen. Helpers read a grid's visible titles, the titles whose add/delete mark shows, and where
 * a tap led. The item lists are kept in the "QuickCacheInfo" preferences under "ADDWORK" and
 * "NOTADDWORK": moves survive a reopen, and lists written there before the tab opens replace the
 * defaults.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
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
public class QuickFragmentTest {
    /**
     * Ids of the two grids: the items on the tab, and the items that can be added while editing.
     */
    private static final int ADDED = R.id.id_quick_addWorkRcView, NOT_ADDED = R.id.id_quick_notAddWorkRcView;
    /**
     * Root view of the last QuickFragment found by openQuickTab; every helper reads from it, so
     * openQuickTab must run first.
     */
    private View quick;

    /** The edit state is a static of QuickFragment: every test starts and ends out of edit mode. */
    @Before
    @After
    public void leaveEditMode() {
        QuickFragment.isEdit = false;
    }

    /** Signs in as zhangsan (standard Home) and opens the 快捷 tab. */
    private void openQuickTab() {
        TestSupport.signIn("zhangsan", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For this account the quick tab sits at position 2.
        home.findViewById(R.id.tab2).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuickFragment) {
                quick = f.getView();
            }
        }
        idle();
    }

    private static void idle() {
        // The condition is always true, so this call is only a pause for pending work.
        TestSupport.waitUntil(() -> true, 100);
    }

    private List<String> titles(int grid) {
        return TestSupport.visibleTexts(quick.findViewById(grid));
    }

    /** Titles of the items whose add/delete mark shows. */
    private List<String> marked(int grid) {
        List<String> out = new ArrayList<>();
        ViewGroup rv = (ViewGroup) quick.findViewById(grid);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // An item counts as marked only when its quick_btn is VISIBLE; GONE and INVISIBLE both
            // leave it out.
            if (rv.getChildAt(i).findViewById(R.id.quick_btn).getVisibility() == View.VISIBLE) {
                out.add(((TextView) rv.getChildAt(i).findViewById(R.id.quick_text)).getText().toString());
            }
        }
        return out;
    }

    /** Taps the item; returns where it went: the page's url in WebActivity, otherwise the screen's simple name. */
    private String tap(int grid, String title) {
        ViewGroup rv = (ViewGroup) quick.findViewById(grid);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.quick_text)).getText().toString().equals(title)) {
                rv.getChildAt(i).performClick();
                idle();
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // When nothing was started the result is null, which is what a tap returns in edit
                // mode: the item moves and nothing opens.
                String cls = intent == null ? null : intent.getComponent().getShortClassName();
                return cls == null ? null : cls.endsWith("WebActivity") ? intent.getStringExtra("url") : cls;
            }
        }
        // Fails the test when no child shows exactly this title, because a null return already
        // means that nothing opened.
        throw new AssertionError("no item " + title);
    }

    @Test
    public void editMovesItemsBetweenGridsAndTapsOpenPages() {
        openQuickTab();
        List<String> defaults = Arrays.asList("待审批", "公告", "万年历", "客户档案", "日志", "拜访签到", "考勤签到");
        assertEquals(defaults, titles(ADDED));
        // Outside edit mode the not-added section is GONE.
        assertEquals(View.GONE, quick.findViewById(R.id.id_quick_notAddView).getVisibility());

        TextView edit = (TextView) quick.findViewById(R.id.id_quick_edit);
        edit.performClick();
        idle();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, quick.findViewById(R.id.id_quick_notAddView).getVisibility());
        // In edit mode every added item shows its mark.
        assertEquals(defaults, marked(ADDED));
        assertEquals(null, tap(ADDED, "公告"));
        assertEquals(null, tap(ADDED, "日志"));
        // Removing 公告 and 日志 closes the gaps, and the other five keep their order.
        assertEquals(Arrays.asList("待审批", "万年历", "客户档案", "拜访签到", "考勤签到"), titles(ADDED));
        assertEquals(Arrays.asList("公告", "日志"), marked(NOT_ADDED));
        assertEquals(null, tap(NOT_ADDED, "公告"));
        // A re-added item goes to the end of the added grid, after 考勤签到, not back to its old
        // place.
        assertEquals(Arrays.asList("待审批", "万年历", "客户档案", "拜访签到", "考勤签到", "公告"), titles(ADDED));
        assertEquals(Arrays.asList("日志"), titles(NOT_ADDED));
        openQuickTab(); // opened anew: the moves are kept, and it starts out of edit mode
        edit = (TextView) quick.findViewById(R.id.id_quick_edit);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(new ArrayList<String>(), marked(ADDED));
        assertEquals(Arrays.asList("待审批", "万年历", "客户档案", "拜访签到", "考勤签到", "公告"), titles(ADDED));
        edit.performClick();
        idle();
        assertEquals(Arrays.asList("日志"), marked(NOT_ADDED));

        edit.performClick();
        idle();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, quick.findViewById(R.id.id_quick_notAddView).getVisibility());
        assertEquals(new ArrayList<String>(), marked(ADDED));
        List<String> pages = new ArrayList<>();
        for (String title : titles(ADDED)) {
            pages.add(tap(ADDED, title));
        }
        assertEquals(Arrays.asList("file:///android_asset/oa/todo.html", "file:///android_asset/work/calendar.html",
                "file:///android_asset/crm/cusFile.html", ".control.home.VisitSignActivity",
                ".control.home.AtteSignActivity", "file:///android_asset/oa/send_list.html"), pages);
        // Taps outside edit mode only open pages, so all six items stay in the grid.
        assertEquals(6, titles(ADDED).size());
    }

    @Test
    public void storedListsReplaceTheDefaults() {
        // Each stored value is a JSON array of {title, img} objects, where img is a drawable
        // resource id. Both keys are written before the tab opens, so these one-item lists are
        // shown instead of the seven defaults.
        RuntimeEnvironment.getApplication().getSharedPreferences("QuickCacheInfo", Context.MODE_PRIVATE).edit()
                .putString("ADDWORK", "[{\"title\":\"日志\",\"img\":" + R.mipmap.work_daylog + "}]")
                .putString("NOTADDWORK", "[{\"title\":\"公告\",\"img\":" + R.mipmap.work_gonggao + "}]").commit();
        openQuickTab();
        assertEquals(Arrays.asList("日志"), titles(ADDED));
        quick.findViewById(R.id.id_quick_edit).performClick();
        idle();
        // The stored not-added item shows its add mark once edit mode is on.
        assertEquals(Arrays.asList("公告"), marked(NOT_ADDED));
    }
}
