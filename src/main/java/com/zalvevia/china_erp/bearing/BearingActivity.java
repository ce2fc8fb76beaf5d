/*
 * Hosts one WebView behind a four-tab bottom bar for the bearing module, and serves some requests
 * from bundled assets, the network or a local cache after filling in app.* placeholders from
 * AppVar. onCreate binds the tab views, configures the WebView and its client, passes the WebView
 * to staticutils.setWebVIewJS, then opens the publish page. A tab click first greys out every tab,
 * then highlights the chosen one and loads its entry from URLS. Requests whose URL contains .nsf
 * are rewritten and answered by the client itself; all other requests go through the WebView's
 * normal loading.
 */
package com.zalvevia.china_erp.bearing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.staticutil.staticutils;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.combest_util.Base;
import com.zalvevia.china_erp.utils.combest_util.Http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Description: 轴承模块
 */
public class BearingActivity extends Activity implements View.OnClickListener {
    private LinearLayout mTab1, mTab2, mTab3, mTab4;
    private ImageView mImg1, mImg2, mImg3, mImg4;
    private TextView mTvw1, mTvw2, mTvw3, mTvw4;
    /**
     * Indexed by tab position: tab 1 loads URLS[0] and tab 4 loads URLS[3]; three of the entries
     * are pages packaged under assets/br.
     */
    private String[] URLS = new String[]{"file:///android_asset/br/bearing_info.html"
            , "http://www.baidu.com"
            , "file:///android_asset/br/publish.html"
            , "file:///android_asset/br/myset.html"};
    private WebView mWebView;
    private Context mContext;
    private WebSettings mWebSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bearing);

        initView();
        // Must run before the next two calls, because mWebView is only assigned inside
        // initWebView, and the client installed there reads mContext, which is also set there.
        initWebView();
        staticutils.setWebVIewJS(mWebView, this);
        // Opens the same page as the third tab, but no tab is highlighted yet because neither
        // onClick nor resetPage has run.
        mWebView.loadUrl("file:///android_asset/br/publish.html");
    }

    /**
     * Sets mContext and configures the WebView. JavaScript, DOM storage, databases and geolocation
     * are turned on, zoom and haptic feedback are turned off, and text is decoded as UTF-8.
     */
    private void initWebView() {
        mContext = this;
        mWebView = (WebView) findViewById(R.id.WebView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDatabaseEnabled(true);
        //设置WebView支持访问本地文件
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages can still load file URLs, as allowed above. On API 16 and later, though, scripts
        // in file pages may not read other file URLs or any other origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
        }
        // getDir creates the directory if needed in app-private storage, and its path becomes the
        // geolocation permission database location.
        String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        mWebSettings.setGeolocationEnabled(true);//启用地理定位
        mWebSettings.setGeolocationDatabasePath(dir);//设置定位的数据库路径
        mWebSettings.setDomStorageEnabled(true);//启用DOM存储

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                L.d("url:" + url);
                super.onPageFinished(view, url);
            }

            // Runs for every resource the WebView requests and on a WebView worker thread.
            // Returning null lets the WebView fetch the resource itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                AppVar appVar = (AppVar) mContext.getApplicationContext();
                // Placeholders are substituted first, so the .nsf test, the fetch and the cache
                // key all use the final URL. For example, a URL containing app.ou gets the current
                // OU from AppVar in its place.
                String newUrl = url.replace("app.server_address", LinkInfo.Host + appVar.getServer("/"))
                        .replace("app.ou", appVar.getOu())
                        .replace("app.mail", appVar.getMail());//先替换参数
                String chekUrl = newUrl.toLowerCase();
                WebResourceResponse response = null;
                boolean isSucess = false;
                String content = "";
                Map<String, String> map = null;
                // Without .nsf the request is not rewritten. super receives the original url, and
                // its default result of null lets the WebView load the page normally.
                if (!chekUrl.toLowerCase().contains(".nsf")) {
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    // An .nsf URL that also contains .html is served from assets. The URI path,
                    // which excludes any query, loses its /android_asset/ prefix, so a path of
                    // /android_asset/br/a.nsf.html opens br/a.nsf.html.
                    if (chekUrl.toLowerCase().contains(".html")) {//赖加载本地html并替换参数
                        try {
                            InputStream in = getResources().getAssets().open(android.net.Uri.parse(newUrl).getPath().replaceFirst("/android_asset/", ""));
                            BufferedReader br = new BufferedReader(new InputStreamReader(in));
                            String data = null;
                            while ((data = br.readLine()) != null) {
                                content += data + "\n";
                            }
                            br.close();
                            // The page body gets a wider set of placeholders than the URL did,
                            // adding the user name, department name and department number.
                            content = content
                                    .replace("app.server_address", LinkInfo.Host + appVar.getServer("/"))
                                    .replace("app.ou", appVar.getOu())
                                    .replace("app.userName", appVar.getUserName())
                                    .replace("app.deptName", appVar.getDeptName())
                                    .replace("app.deptNum", appVar.getDeptNum());//再替换参数
                            InputStream in1 = new ByteArrayInputStream(content.getBytes("UTF-8"));
                            response = new WebResourceResponse("text/html", "utf-8", in1);
                            in1.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Set even when reading the asset threw, so an asset page never reaches
                        // the cache lookup below; in that case response stays null.
                        isSucess = true;
                    } else {
                        // Other .nsf resources are fetched only when Base.checkNetwork reports a
                        // connection. A map with no error key counts as success, with the body
                        // under content and the MIME type under mine.
                        if (Base.checkNetwork(mContext.getApplicationContext())) {//连网状态
                            map = Http.sendGet(newUrl, mContext.getApplicationContext());//取数据
                            if (map.get("error") == null) { //正常
                                try {
                                    content = map.get("content")
                                            .replace("app.server_address", LinkInfo.Host + appVar.getServer("/"))
                                            .replace("app.ou", appVar.getOu())
                                            .replace("app.userName", appVar.getUserName())
                                            .replace("app.deptName", appVar.getDeptName())
                                            .replace("app.deptNum", appVar.getDeptNum());//再替换参数
                                    InputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
                                    response = new WebResourceResponse(map.get("mine"), "utf-8", in);
                                    in.close();
                                    isSucess = true;
                                    // Each successful fetch is stored under the substituted URL,
                                    // which gives the offline branch below something to serve.
                                    staticutils.setCache(newUrl, map.get("mine"), "utf-8", content, mContext);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached when offline, when the fetch reported an error, or when encoding
                    // failed. A cache miss (null content) leaves response null, so the WebView
                    // loads the URL itself.
                    if (!isSucess) {
                        //读出缓存中该网页的内容及mime_type
                        map = staticutils.getCache(newUrl, mContext);
                        content = map.get("content");
                        if (content != null) {
                            try {
                                InputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
                                response = new WebResourceResponse(map.get("mine"), "utf-8", in);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return response;
            }
        });


        mWebView.loadUrl("");
    }

    private void initView() {
        mTab1 = (LinearLayout) findViewById(R.id.id_ll_tab1);
        mTab2 = (LinearLayout) findViewById(R.id.id_ll_tab2);
        mTab3 = (LinearLayout) findViewById(R.id.id_ll_tab3);
        mTab4 = (LinearLayout) findViewById(R.id.id_ll_tab4);

        mImg1 = (ImageView) findViewById(R.id.id_img1);
        mImg2 = (ImageView) findViewById(R.id.id_img2);
        mImg3 = (ImageView) findViewById(R.id.id_img3);
        mImg4 = (ImageView) findViewById(R.id.id_img4);

        mTvw1 = (TextView) findViewById(R.id.id_txt1);
        mTvw2 = (TextView) findViewById(R.id.id_txt2);
        mTvw3 = (TextView) findViewById(R.id.id_txt3);
        mTvw4 = (TextView) findViewById(R.id.id_txt4);

        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);
        mTab4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every tab is cleared before the switch, so at most one tab shows the orange #F36204
        // selection after a click.
        resetPage();
        switch (view.getId()) {
            case R.id.id_ll_tab1:
                mWebView.loadUrl(URLS[0]);
                mTvw1.setTextColor(Color.parseColor("#F36204"));
                mImg1.setImageResource(R.mipmap.page1_sel);
                break;
            case R.id.id_ll_tab2:
                mWebView.loadUrl(URLS[1]);
                mTvw2.setTextColor(Color.parseColor("#F36204"));
                mImg2.setImageResource(R.mipmap.page2_sel);
                break;
            case R.id.id_ll_tab3:
                mWebView.loadUrl(URLS[2]);
                mTvw3.setTextColor(Color.parseColor("#F36204"));
                mImg3.setImageResource(R.mipmap.page3_sel);
                break;
            case R.id.id_ll_tab4:
                mWebView.loadUrl(URLS[3]);
                mTvw4.setTextColor(Color.parseColor("#F36204"));
                mImg4.setImageResource(R.mipmap.page4_sel);
                break;
            default:
                break;
        }
    }

    /**
     * Puts all four tabs back to the unselected look: grey #333333 text and the *_notsel icons.
     */
    private void resetPage() {
        int notSelColor = Color.parseColor("#333333");
        mTvw1.setTextColor(notSelColor);
        mTvw2.setTextColor(notSelColor);
        mTvw3.setTextColor(notSelColor);
        mTvw4.setTextColor(notSelColor);
        mImg1.setImageResource(R.mipmap.page1_notsel);
        mImg2.setImageResource(R.mipmap.page2_notsel);
        mImg3.setImageResource(R.mipmap.page3_notsel);
        mImg4.setImageResource(R.mipmap.page4_notsel);
    }
}
