/*
 * Exercises attendance signing and the footprints list against the HTTP server at LinkInfo.Host,
 * with Robolectric supplying a GPS fix, a geocoder answer and camera results. Static helpers are
 * shared with other tests: givePosition seeds the location, startLocated polls until the screen
 * has reported, answerCamera replies to the pending camera request, and http/records read the
 * server's data directly. That lets assertions compare what the app shows with what the server
 * stored. The geocoder lives in a static field of LocationClient and is cleared after every test,
 * so no test inherits another's position.
 */
package com.zalvevia.china_erp.control.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtteSignActivityTest {
    /**
     * A fixed point used in several places: the sign test compares it with the map target, the
     * marker and the stored latitude, and the footprints test offsets its latitude by 1 to 3 to
     * tell records apart.
     */
    static final double LAT = 22.54286, LNG = 114.05956;

    /** Gives the device a GPS fix and the geocoder's answer for it, as Robolectric simulates them. */
    static void givePosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the application before any screen asks for a
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // Stamped with the current time; otherwise the fix would carry time 0.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "广东省深圳市福田区福中三路");
        address.setFeatureName("市民中心");
        Geocoder geocoder = new Geocoder(app);
        // Every reverse-geocode query on this Geocoder answers with this single address, whatever
        // coordinates are asked.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        setGeocoder(geocoder);
    }

    /** The location stand-in's static geocoder; set back to none after each test, for the tests that follow. */
    @After
    public void forgetGeocoder() throws Exception {
        setGeocoder(null);
    }

    static void setGeocoder(Geocoder geocoder) throws Exception {
        // The field is static, hence the null target in set; if LocationClient declares no such
        // field, NoSuchFieldException fails the calling test.
        Field f = LocationClient.class.getDeclaredField("geocoder");
        f.setAccessible(true);
        f.set(null, geocoder);
    }

    /** A private field of a stand-in or view (reflection, as the stand-ins' notes say). */
    public static Object field(Object o, String name) {
        // Walks from the runtime class up through its superclasses, so fields declared in a base
        // class are found; the nearest class that declares the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    try {
                        return f.get(o);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    /** The texts of row i of a footprints list, as its adapter makes the row. */
    static List<String> row(MyFootActivity foot, int i) {
        ListView list = (ListView) foot.findViewById(R.id.id_myFootListView);
        // Asks the adapter for a fresh view with no recycled view, so any row can be read,
        // including rows not currently laid out.
        return TestSupport.visibleTexts(list.getAdapter().getView(i, null, list));
    }

    /** Starts the screen and waits for its location report; returns it. */
    static <T extends Activity> T startLocated(Class<T> cls) {
        T a = Robolectric.buildActivity(cls).setup().get();
        // Polls for up to 5000 ms until the progress bar is no longer visible and the count text
        // is non-empty.
        assertTrue(TestSupport.waitUntil(() -> a.findViewById(R.id.progressBar2).getVisibility() != android.view.View.VISIBLE
                && ((TextView) a.findViewById(R.id.id_signCount)).getText().length() > 0, 5000));
        return a;
    }

    /** Today's count the screen shows. */
    static int shownCount(Activity a) {
        String shown = ((TextView) a.findViewById(R.id.id_signCount)).getText().toString();
        // Fails unless the text is the fixed phrase around one run of digits; replaceAll then
        // drops every non-digit, so a text holding 3 gives 3.
        assertTrue(shown, shown.matches("你今日已签到\\d+次"));
        return Integer.parseInt(shown.replaceAll("\\D", ""));
    }

    /** Answers the camera the screen opened with a 200x100 photo in the "data" extra, as the camera app does. */
    static void answerCamera(Activity a) {
        // Takes the oldest pending startActivityForResult, which must be the image-capture intent,
        // and delivers RESULT_OK back to the activity as the camera would.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Sent 200 wide; the sign test later expects the stored image to be 100 wide.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
    }

    /** A request to the server stand-in (POST when a form body is given); the answer's text. */
    static String http(String path, String body) throws Exception {
        // The host is read on every call, so reassigning LinkInfo.Host, as the footprints test
        // does, redirects these calls too.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + LinkInfo.Host + path).openConnection();
        // With output enabled and a body written, HttpURLConnection sends a POST; with a null body
        // the request stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The answer is trimmed so surrounding whitespace does not reach the JSON parser.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** The records the server holds for zhangsan ("atte" or "visit"), through the list endpoint the app uses. */
    static JSONArray records(String kind) throws Exception {
        // The kind is spliced into the endpoint name, so "atte" reads CBXsp_atteSignList.xsp.
        return new JSONArray(http("/combestbkc/combest_crm.nsf/CBXsp_" + kind + "SignList.xsp?user=zhangsan", null));
    }

    /** A pull on the list, as SwipeRefreshLayout reports it to its listener. */
    public static void pull(SwipeRefreshLayout swipe) {
        // Sets the spinner as a real pull would, then calls the listener held in
        // SwipeRefreshLayout's private mListener directly, since no drag gesture is simulated
        // here.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
    }

    @Test
    public void locatedSignTakesPhotoSubmitsAndCloses() throws Exception {
        TestSupport.signIn("zhangsan", "123456");
        givePosition();
        AtteSignActivity a = startLocated(AtteSignActivity.class);
        assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
        assertEquals("广东省深圳市福田区福中三路   市民中心", ((TextView) a.findViewById(R.id.id_address)).getText().toString());
        BaiduMap map = ((MapView) a.findViewById(R.id.id_mapview)).getMap();
        String here = new LatLng(LAT, LNG).toString();
        // The map's camera target and its first overlay marker must both sit on the given fix;
        // they are compared as LatLng strings.
        assertEquals(here, field(field(map, "mapStatus"), "target").toString());
        assertEquals(here, ((Marker) ((List<?>) field(map, "overlays")).get(0)).getPosition().toString());
        // Both counts are taken before signing so that the later checks are relative and hold even
        // when records already exist.
        int before = shownCount(a);
        int stored = records("atte").length();

        a.findViewById(R.id.id_signImg).performClick();
        answerCamera(a);
        // The screen finishes itself once the server accepts the sign, which may take up to 5000
        // ms.
        assertTrue(TestSupport.waitUntil(a::isFinishing, 5000));
        assertEquals("考勤签到成功", ShadowToast.getTextOfLatestToast());

        JSONArray all = records("atte");
        assertEquals(stored + 1, all.length());
        JSONObject r = all.getJSONObject(all.length() - 1);
        // The newest record is the last element; its name, place name, address and latitude are
        // joined with spaces and checked in one assertion.
        assertEquals("张三 市民中心 广东省深圳市福田区福中三路 " + LAT, r.getString("cnName") + " " + r.getString("speakAddress")
                + " " + r.getString("address") + " " + r.getString("lat"));
        assertEquals(100, BitmapUtils.base64ToBitmap(r.getString("signImg")).getWidth());
        // A freshly started screen reads today's count again and shows one more.
        assertEquals(before + 1, shownCount(startLocated(AtteSignActivity.class)));
    }

    @Test
    public void withoutPositionSigningIsRefused() {
        TestSupport.signIn("zhangsan", "123456");
        // givePosition is not called, so there is no GPS fix and the geocoder field is null;
        // startLocated still returns because it waits only for the count.
        AtteSignActivity a = startLocated(AtteSignActivity.class);
        a.findViewById(R.id.id_signImg).performClick();
        assertEquals("定位信息获取失败，无法签到", ShadowToast.getTextOfLatestToast());
        // The refusal comes before the camera is ever asked for.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void footprintsListRefreshThrottleAndMap() throws Exception {
        TestSupport.signIn("zhangsan", "123456");
        givePosition();
        // Three records go in with times 09:01 to 09:03 and latitudes LAT+1 to LAT+3, so the last
        // row and the last drawn point can be identified.
        for (int i = 1; i <= 3; i++) {
            http("/combestbkc/combest_crm.nsf/CBXsp_atteSignAdd.xsp", "name=zhangsan&cnName=张三&signin_time=09:0" + i
                    + "&speakAddress=P" + i + "&lat=" + (LAT + i) + "&lng=" + LNG);
        }
        AtteSignActivity a = startLocated(AtteSignActivity.class);
        a.myFoot(null);
        MyFootActivity foot = TestSupport.startNext();
        // The footprints screen shows the same number the sign screen showed.
        assertEquals(String.valueOf(shownCount(a)), ((TextView) foot.findViewById(R.id.id_SignCount)).getText().toString());
        ListView list = (ListView) foot.findViewById(R.id.id_myFootListView);
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter() != null, 5000));
        int n = records("atte").length();
        assertEquals(n, list.getAdapter().getCount());
        // The last row is the third added record: its kind label, then its time and source with
        // the place in parentheses.
        assertEquals(Arrays.asList("考勤签到", "09:03 来自张三(P3)"), row(foot, n - 1));

        // A record with an empty lng is added behind the list's back; the refresh must pick it up.
        http("/combestbkc/combest_crm.nsf/CBXsp_atteSignAdd.xsp", "name=zhangsan&signin_time=10:00&lat=" + LAT + "&lng=");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) foot.findViewById(R.id.id_swipe_ly);
        pull(swipe);
        // Waits until the list has grown by exactly one and the spinner has stopped.
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter().getCount() == n + 1 && !swipe.isRefreshing(), 5000));
        // A second pull straight after is throttled: it toasts and resets the spinner at once.
        pull(swipe);
        assertEquals("刷新太快了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());

        foot.SignMap(null);
        FootActivity footMap = TestSupport.startNext();
        List<LatLng> drawn = new ArrayList<>();
        // Collects the points of every polygon overlay on the map; other overlay kinds are skipped
        // by their options' class name.
        for (Object overlay : (List<?>) field(((MapView) footMap.findViewById(R.id.id_mapview)).getMap(), "overlays")) {
            Object options = field(overlay, "options");
            if (options.getClass().getSimpleName().equals("PolygonOptions")) {
                drawn.addAll((List<LatLng>) field(options, "points"));
            }
        }
        assertEquals(n, drawn.size()); // the record without lng is listed, not drawn
        // The last drawn point is the third added record, at LAT+3, within 1e-9.
        assertEquals(LAT + 3, drawn.get(n - 1).latitude, 1e-9);

        Thread.sleep(3100); // past the refresh throttle
        // Points the app at loopback port 1 so the next refresh cannot reach the server.
        LinkInfo.Host = "127.0.0.1:1";
        pull(swipe);
        assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
        assertEquals("获取签到列表失败，请检查网络", ShadowToast.getTextOfLatestToast());
        foot.SignMap(null);
        // After the failed refresh, the map screen is still given the n points of the earlier
        // load, as a JSON array in the "pts" extra.
        assertEquals(n, new JSONArray(shadowOf(foot).getNextStartedActivity().getStringExtra("pts")).length());
    }

    @Test
    public void leavingTheScreenStopsLocation() throws Exception {
        givePosition();
        // Each of the four map screens is created and destroyed at once, with an empty "pts"
        // array; after the main looper drains, its map must hold no overlay, so nothing was drawn
        // after destroy.
        for (Class<? extends Activity> c : Arrays.asList(AtteSignActivity.class, VisitSignActivity.class, SignActivity.class, FootActivity.class)) {
            Activity a = Robolectric.buildActivity(c, new Intent().putExtra("pts", "[]")).create().destroy().get();
            shadowOf(getMainLooper()).idle();
            assertTrue(c.getName(), ((List<?>) field(((MapView) a.findViewById(R.id.id_mapview)).getMap(), "overlays")).isEmpty());
        }
    }
}
