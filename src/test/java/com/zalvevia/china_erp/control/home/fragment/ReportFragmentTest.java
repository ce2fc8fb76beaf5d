/*
 * Checks ReportFragment, the reports tab on the porcelain account's Home. It covers the sales
 * figures and their drill-down page, the production sums, the extra-reports menu, and the
 * logistics map with its vehicle markers and info window. Figures load asynchronously, so
 * assertions wait on the view texts, and map state is read from BaiduMap fields through field. One
 * test adds a vehicle to the test server's list and checks that the token cached in "MapUtils"
 * preferences is reused until its stored time is moved back. The other tests cover map teardown
 * and a server that answers with an empty body.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.sun.net.httpserver.HttpServer;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zalvevia.china_erp.control.home.AtteSignActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    /**
     * Root view of the ReportFragment, set by openReports or, in the empty-answer test, by adding
     * a fragment directly.
     */
    private View report;

    /** lisi's (porcelain) Home with the 报表 tab open. */
    private void openReports() {
        // Does not sign in, so callers must sign in first; the label check fails if this account's
        // Home has no reports tab at position 2.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("报表", ((android.widget.TextView) home.findViewById(R.id.text2)).getText().toString());
        home.findViewById(R.id.tab2).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                report = f.getView();
            }
        }
    }

    private List<String> texts(int id) {
        return TestSupport.visibleTexts(report.findViewById(id));
    }

    /**
     * Takes the next started intent and returns its "url" extra; it throws a NullPointerException
     * if nothing was started.
     */
    private String opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
    }

    /** The vehicle markers on the logistics map, once the GPS service has answered. */
    private List<Marker> markers() {
        BaiduMap map = ((MapView) report.findViewById(R.id.mapView)).getMap();
        // The test treats the map's marker click listener being set as the sign that the vehicles
        // are drawn, and gives up after 5 s.
        assertTrue(TestSupport.waitUntil(() -> field(map, "markerClickListener") != null, 5000));
        List<Marker> out = new ArrayList<>();
        // The overlays list can hold other overlay types, so only Marker entries are kept.
        for (Object o : (List<?>) field(map, "overlays")) {
            if (o instanceof Marker) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    @Test
    public void salesProductionLogisticsAndReportPages() {
        TestSupport.signIn("lisi", "123456");
        openReports();
        // Sales figures arrive after the view is shown, so the test waits for the order count "5"
        // before reading.
        assertTrue(TestSupport.waitUntil(() -> texts(R.id.id_reportFragment).contains("5"), 5000));
        // The sales total 154000 is the export 103000 plus the domestic 51000.
        assertEquals(Arrays.asList("订单应收（销售金额）", "154000", "外销:103000", "内销:51000", "销售流水（订单总数）", "5",
                "外销今日已排期:2", "外销今日未排期:1", "内销今日总数量:2600"), texts(R.id.id_reportFragment));
        report.findViewById(R.id.id_export_view).performClick();
        assertEquals("file:///android_asset/report/cnOrderDetail.html", opened());

        report.findViewById(R.id.production).performClick();
        // Production data loads after the switch, so the test waits for one of its sums first.
        assertTrue(TestSupport.waitUntil(() -> texts(R.id.id_reportFragment).contains("2500"), 5000));
        List<String> production = texts(R.id.id_reportFragment);
        // Checks only that each sum is present, not its order or label.
        for (String sum : new String[]{"2300", "1200", "950", "2500"}) {
            assertTrue(production.toString(), production.contains(sum));
        }
        report.findViewById(R.id.id_layout4).performClick();
        assertEquals("file:///android_asset/chinaWare-alyz.html?key=cx", opened());

        report.findViewById(R.id.more_title).performClick();
        // The more-reports menu is a PopupWindow, and both of its items are clicked from this same
        // content view.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.productionplan).performClick();
        assertEquals("file:///android_asset/report/cnArrange.html", opened());
        more.getContentView().findViewById(R.id.sale).performClick();
        assertEquals("file:///android_asset/report/cnShipment.html", opened());

        report.findViewById(R.id.logistics).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.mapView).getVisibility());
        List<Marker> cars = markers();
        assertEquals(2, cars.size());

        BaiduMap map = ((MapView) report.findViewById(R.id.mapView)).getMap();
        BaiduMap.OnMarkerClickListener click = (BaiduMap.OnMarkerClickListener) field(map, "markerClickListener");
        List<String> shown = new ArrayList<>();
        // The details may not be ready on the first click, so the click is repeated inside the
        // wait until the info window's view, reached through its bitmap field, shows the plate
        // line.
        assertTrue(TestSupport.waitUntil(() -> {
            click.onMarkerClick(cars.get(1));
            shown.clear();
            shown.addAll(TestSupport.visibleTexts((View) field(field(field(map, "infoWindow"), "bitmap"), "view")));
            return shown.contains("车牌:粤U66888");
        }, 5000));
        for (String s : new String[]{"司机:陈伟", "联系电话:13900000002", "当前位置:潮州市湘桥区枫春路", "出发地:潮州", "目的地:广州", "车速:0"}) {
            assertTrue(shown.toString(), shown.contains(s));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leavesOutDeviceInfo2AndLatitude0AndReusesTokenUntilItExpires() {
        // a fourth vehicle at latitude 0, right after the device_info "2" one
        List<Map<String, Object>> vehicles = (List<Map<String, Object>>) field(TestSupport.server(), "vehicles");
        // Copies the first vehicle so it has every field the service returns, then changes only
        // the imei and the latitude.
        Map<String, Object> atZero = new HashMap<>(vehicles.get(0));
        atZero.put("imei", "868120145233004");
        atZero.put("lat", 0.0);
        // Changes the shared list while holding the server object's monitor, the same lock the
        // removal below takes.
        synchronized (TestSupport.server()) {
            vehicles.add(atZero);
        }
        try {
            TestSupport.signIn("lisi", "123456");
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MapUtils", Context.MODE_PRIVATE);
            openReports();
            List<Marker> cars = markers();
            assertEquals(2, cars.size());
            // The markers come in server order, and the latitudes 22.54286 and 23.66681 identify
            // the two vehicles that were kept; neither is the one at 0.
            assertEquals(22.54286, cars.get(0).getPosition().latitude, 1e-9);
            assertEquals(23.66681, cars.get(1).getPosition().latitude, 1e-9);
            // The first map load stores a non-empty token together with its time.
            String first = prefs.getString("access_token", "");
            long time = prefs.getLong("time", 0);
            assertFalse(first.isEmpty());

            // Reopening while the token is still valid reuses it, so both the token and the time
            // stay unchanged.
            openReports();
            assertEquals(2, markers().size());
            assertEquals(first, prefs.getString("access_token", ""));
            assertEquals(time, prefs.getLong("time", 0));

            // Moving the stored time back by 7200 makes the token count as expired, so the next
            // map load fetches a new one.
            prefs.edit().putLong("time", time - 7200).commit();
            openReports();
            assertEquals(2, markers().size());
            assertNotEquals(first, prefs.getString("access_token", ""));
        } finally {
            // Runs in finally so the added vehicle is removed even when an assertion fails, which
            // keeps it out of later tests that use the same server.
            synchronized (TestSupport.server()) {
                vehicles.remove(atZero);
            }
        }
    }

    @Test
    public void leavingStopsLocationAndRecreatedHomeKeepsOnePairOfPages() {
        TestSupport.signIn("lisi", "123456");
        // Only create and start are run, with no resume, before the activity is destroyed.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start();
        BaiduMap map = ((MapView) c.get().findViewById(R.id.mapView)).getMap();
        c.destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once destroy and the pending main-thread work have run, the map's mapStatus field must
        // be null.
        assertNull(field(map, "mapStatus"));

        // recreate rebuilds Home from saved state; the check below fails if ReportFragment ends up
        // with more than its two pages.
        c = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                assertEquals(2, ((ViewGroup) f.getView().findViewById(R.id.id_reportFragment)).getChildCount());
            }
        }
    }

    @Test
    public void emptyAnswerLeavesFiguresBlank() throws Exception {
        TestSupport.signIn("lisi", "123456");
        // This server answers with status 200 and an empty body.
        HttpServer empty = TestSupport.answering(() -> 200, () -> "");
        // Hosts the fragment in CustomerFragmentTest's Host activity instead of Home.
        CustomerFragmentTest.Host host = Robolectric.buildActivity(CustomerFragmentTest.Host.class).setup().get();
        ReportFragment f = new ReportFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        report = f.getView();
        // A snapshot of the texts taken before any answer arrives.
        List<String> blank = texts(R.id.id_reportFragment);
        assertTrue(TestSupport.waitUntil(() -> "获取生产数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // waitUntil returning false means the texts stayed unchanged for a full second after the
        // failure toast.
        assertFalse(TestSupport.waitUntil(() -> !texts(R.id.id_reportFragment).equals(blank), 1000));
        empty.stop(0);
    }
}
