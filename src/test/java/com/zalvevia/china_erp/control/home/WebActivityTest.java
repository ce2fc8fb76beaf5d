/*
 * Tests WebActivity, which loads a local asset page into a WebView and exposes native bridges to
 * it. The static helpers open the activity on a page, find its WebView, call a registered
 * JavaScript interface method by reflection, and feed a URL through the WebViewClient's request
 * interception; CustomerFragmentTest reuses them. The tests cover back navigation in WebView
 * history and how .nsf requests are served from assets, the server, or the appcache table. They
 * also cover gallery picture upload and the AppUI and photo bridges.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.combest_util.AppDatabase;
import com.zalvevia.china_erp.utils.combest_util.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * page is a path under the app's asset folder. setup runs the activity through resume, so the
     * first loadUrl has already been recorded when this returns.
     */
    public static WebActivity open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "file:///android_asset/" + page);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    /** Calls a bridge method as the page's JavaScript would. */
    public static Object call(WebView webView, String name, String method, Object... args) throws Exception {
        // getJavascriptInterface gives the object registered under that JavaScript name. Methods
        // are matched by name and argument count only, so when several overloads share a count,
        // whichever getMethods lists first is called.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // setAccessible lets the call through even when the bridge's own class is not
                // public, though the method itself is.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name + "." + method);
    }

    /** What the WebView gets for a request the page makes. */
    public static String request(WebView webView, String url) {
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        // A null response means the WebView is left to load the URL itself. The "\\A" delimiter
        // makes Scanner return the whole stream, decoded as UTF-8, as one token.
        return response == null ? null : new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    public static boolean fileUrlAccess(WebView webView) {
        // True when either file-URL cross-access setting is on; the tests expect both to be off.
        return webView.getSettings().getAllowUniversalAccessFromFileURLs() || webView.getSettings().getAllowFileAccessFromFileURLs();
    }

    @Test
    public void loadsThePageAndBackGoesBackInItsHistory() {
        WebActivity activity = open("oa/todo.html");
        ShadowWebView web = shadowOf(webView(activity));
        assertEquals("file:///android_asset/oa/todo.html", web.getLastLoadedUrl());
        assertFalse(fileUrlAccess(webView(activity)));

        // Two history entries make going back possible, so the back key should step back in the
        // WebView instead of finishing the activity.
        web.pushEntryToHistory("file:///android_asset/oa/todo.html");
        web.pushEntryToHistory("file:///android_asset/oa/oa.html");
        // A true return means the key was consumed; exactly one goBack call must follow.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nsfRequestsComeFromAssetsNetworkOrCache() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        WebView webView = webView(open("crm/cusFile.html"));

        // an asset page whose address names a database is read from the assets; no .nsf is left to the WebView
        assertTrue(request(webView, "file:///android_asset/oa/todo.html?db=app.ou/combest_oa.nsf").contains("<h1>待审批</h1>\n"));
        // A plain asset page whose address names no database gets null, leaving the WebView to
        // read it.
        assertNull(request(webView, "file:///android_asset/oa/oa.html"));

        // from the server: address and content placeholders replaced, the answer cached
        String page = "http://app.server_address/app.ou/app.userName.nsf?mail=app.mail";
        String answer = "<html><body>/demo/张三.nsf</body></html>";
        assertEquals(answer, request(webView, page));
        // The cache key is the rewritten request URL. app.server_address has become the configured
        // host, app.ou has become demo and app.mail zhangsan's mail, while app.userName stays as
        // written in the path.
        Cursor cached = new AppDatabase(app).getReadableDatabase().rawQuery("select content from appcache where url=?",
                new String[]{"http://" + LinkInfo.Host + "/demo/app.userName.nsf?mail=zhangsan@erp.example"});
        assertTrue(cached.moveToNext());
        assertEquals(answer, cached.getString(0));

        // offline: the cached copy, and nothing for a page never cached
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every known network is replaced by a disconnected one of the same type, so any
        // connectivity check sees the device offline.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Offline, the same page is answered from appcache.
        assertEquals(answer, request(webView, page));
        // A page that was never cached yields null offline.
        assertNull(request(webView, "http://app.server_address/other.nsf"));
    }

    @Test
    public void galleryPictureGoesToThePageAndTheServer() throws Exception {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        WebActivity activity = open("crm/catchFile.html");
        WebView webView = webView(activity);

        call(webView, "app", "openGallery");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // openGallery starts a chooser; the wrapped EXTRA_INTENT must ask for any image type.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The signed-in user's stored photo is decoded from Base64 to give real image bytes, which
        // the activity can decode and scale.
        byte[] png = android.util.Base64.decode(app.getSharedPreferences("userInfo", 0).getString("photo", ""), 0);
        Uri picked = Uri.parse("content://media/external/images/media/99");
        // the scaled copy the activity stores in the media store (its first insert) and reads back
        Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // The picked URI yields the image bytes. The stored URI needs both an output stream for
        // the activity's write and an input stream for its read-back.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(app.getContentResolver()).registerOutputStream(stored, new ByteArrayOutputStream());
        shadowOf(app.getContentResolver()).registerInputStream(stored, new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        String js = shadowOf(webView).getLastLoadedUrl();
        // The page is told through setImage, with an empty first argument and the server path of a
        // .jpg whose name is fourteen digits.
        assertTrue(js, js.matches("javascript:setImage\\('','http://" + LinkInfo.Host + "/UpFiles/demo/\\d{14}\\.jpg'\\)"));
        // Offset 24 is the length of javascript:setImage('',' and the last two characters are the
        // closing ') so what remains is the file URL.
        String filePath = js.substring(24, js.length() - 2);
        // The upload finishes later, so the test polls the server until a GET of that file returns
        // content.
        assertTrue(TestSupport.waitUntil(() -> Http.sendGet(filePath, app).get("content") != null, 5000));
    }

    @Test
    public void appUiAndPhotoBridges() throws Exception {
        WebActivity activity = open("myset.html");
        WebView webView = webView(activity);

        call(webView, "AppUI", "showAbout");
        // The wait's result is ignored; if no dialog appears, the next line fails instead.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关于", shadowOf(about).getTitle().toString());
        assertEquals("版本号：  v-1.0", shadowOf(about).getMessage().toString());

        call(webView, "photo", "takePhoto");
        // The photo bridge's takePhoto must start the camera capture action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // closeAct finishes the activity that hosts the WebView.
        call(webView, "AppUI", "closeAct");
        assertTrue(activity.isFinishing());
    }
}
