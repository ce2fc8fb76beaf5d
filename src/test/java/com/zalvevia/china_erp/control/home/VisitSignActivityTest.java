/*
 * Tests visit sign-in from start to finish, reusing AtteSignActivityTest's helpers for position,
 * camera answer, stored records, the shown count and footprint rows. After signing in as zhangsan
 * and locating, it checks that a missing visitor or a missing phone blocks the camera. It then
 * fills all three fields, answers the camera, and checks the stored visit record and its row in
 * MyFootActivity. AtteSignActivityTest keeps a geocoder setting that outlives a test, so it is
 * reset to null after each one.
 */
package com.zalvevia.china_erp.control.home;

import android.widget.EditText;
import android.widget.ListView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.answerCamera;
import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.givePosition;
import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.records;
import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.row;
import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.shownCount;
import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.startLocated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitSignActivityTest {
    /**
     * Writes the three form fields; an empty string clears a field, which is how the loop below
     * leaves one out.
     */
    private static void fill(VisitSignActivity a, String user, String phone, String remark) {
        ((EditText) a.findViewById(R.id.id_VisitUser)).setText(user);
        ((EditText) a.findViewById(R.id.id_VisitPhone)).setText(phone);
        ((EditText) a.findViewById(R.id.id_Visitremake)).setText(remark);
    }

    @After
    public void forgetGeocoder() throws Exception {
        AtteSignActivityTest.setGeocoder(null);
    }

    @Test
    public void visitSignNeedsVisitorAndPhoneCarriesThemAndShowsInFootprints() throws Exception {
        TestSupport.signIn("zhangsan", "123456");
        givePosition();
        VisitSignActivity a = startLocated(VisitSignActivity.class);
        assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
        int before = shownCount(a);
        // Each pair leaves one required field empty: first the visitor, then the phone. The remark
        // is empty in both rounds.
        for (String[] empty : new String[][]{{"", "13700000001"}, {"客户甲", ""}}) {
            fill(a, empty[0], empty[1], "");
            // Resetting the toast record makes sure the assertion sees a toast raised by this
            // click, not one left from the previous round or from locating.
            ShadowToast.reset();
            a.findViewById(R.id.id_signImg).performClick();
            assertEquals("请输入拜访信息", ShadowToast.getTextOfLatestToast());
            // A failed check must not start any camera request.
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
        fill(a, "客户甲", "13700000001", "洽谈订单");
        a.findViewById(R.id.id_signImg).performClick();
        answerCamera(a);
        // The activity finishes some time after the camera answer, so the test polls isFinishing
        // for up to five seconds instead of checking once.
        assertTrue(TestSupport.waitUntil(a::isFinishing, 5000));
        assertEquals("拜访签到成功", ShadowToast.getTextOfLatestToast());

        JSONArray all = records("visit");
        // The newest visit is the last element of the stored array; its index is reused below to
        // find the matching footprint row.
        JSONObject r = all.getJSONObject(all.length() - 1);
        // Joining the four fields with single spaces checks them in one assertion; 市民中心 is the
        // address stored with the located position.
        assertEquals("客户甲 13700000001 洽谈订单 市民中心", r.getString("visitUser") + " " + r.getString("visitMobile")
                + " " + r.getString("remake") + " " + r.getString("speakAddress"));

        VisitSignActivity again = startLocated(VisitSignActivity.class);
        // A fresh activity must show one more sign-in than before the visit.
        assertEquals(before + 1, shownCount(again));
        again.myFoot(null);
        MyFootActivity foot = TestSupport.startNext();
        ListView list = (ListView) foot.findViewById(R.id.id_myFootListView);
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter() != null, 5000));
        List<String> shown = row(foot, all.length() - 1);
        // Positions 0 and 2 of the row's texts hold the visitor line and the remark; position 1 is
        // not checked.
        assertEquals(Arrays.asList("拜访： 客户甲", "洽谈订单"), Arrays.asList(shown.get(0), shown.get(2)));
    }
}
