/*
 * Hosts the customer home screen: a tab row, a title bar and an embedded WebView that starts on
 * the packaged customer page. The home tab reloads that page in place. The other tabs, the "me"
 * icon and the popup menu open separate web activities through staticutils.getWebActIntent.
 * initWebView installs a WebViewClient whose shouldInterceptRequest fills app.* placeholders with
 * values from AppVar. For .nsf requests it serves a packaged asset, a live server response or a
 * cached copy, and every live response is written to the cache so it can be served offline later.
 * onCreateView must call initView before initWebView, because the client uses mContext and
 * mUrlList, which initView sets up.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.staticutil.staticutils;
import com.zalvevia.china_erp.model.constants.Constant;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.Utils;
import com.zalvevia.china_erp.utils.combest_util.Base;
import com.zalvevia.china_erp.utils.combest_util.Http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class CustomerFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private ImageView mCouse;
    private ImageView mMe;
    private ImageView mMore;
    private TextView mHomePage;
    private TextView mHot;
    private TextView mArchives;
    private TextView mOpportunity;
    private TextView mFollowup;
    private int currIndex = 0;

    private WebView mWebView;
    private WebSettings mWebSettings;
    /**
     * Copied from Constant.mainUrlList; onPageFinished checks each finished URL against it.
     */
    private ArrayList<String> mUrlList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_customer, null);
        initView();
        initWebView();
        // Runs after initWebView, because mWebView is only assigned there.
        staticutils.setWebVIewJS(mWebView, getActivity());
        return mView;
    }

    private void initView() {
        mContext = getActivity();
        mUrlList = Utils.addToList(Constant.mainUrlList);
        mCouse = (ImageView) mView.findViewById(R.id.couse);
        mMe = (ImageView) mView.findViewById(R.id.me_title);
        mMore = (ImageView) mView.findViewById(R.id.more_title);
        mHomePage = (TextView) mView.findViewById(R.id.shouye);
        mHot = ((TextView) mView.findViewById(R.id.redian));
        mArchives = ((TextView)mView.findViewById(R.id.dangan));
        mOpportunity = ((TextView) mView.findViewById(R.id.jihui));
        mFollowup = ((TextView) mView.findViewById(R.id.genjing));

        mMe.setOnClickListener(this);
        mMore.setOnClickListener(this);

        mHomePage.setOnClickListener(this);
        mHot.setOnClickListener(this);
        mArchives.setOnClickListener(this);
        mOpportunity.setOnClickListener(this);
        mFollowup.setOnClickListener(this);
    }

    /**
     * 设置首页标签颜色，并打开对应的页面
     *
     * @param index
     */
    private void setPage(int index) {
        // Only the home label is recolored, and it gets the same color whichever index is passed.
        mHomePage.setTextColor(Color.parseColor("#D6460A"));
        switch (index) {
            case 0:
                // Index 0 stays inside this fragment, while 1 to 4 each start a new activity and
                // leave the embedded page as it is.
                mWebView.loadUrl("file:///android_asset/customer.html");//首页
                break;
            case 1:
                //热点
                mContext.startActivity(staticutils.getWebActIntent("crm/Hot_customer.html", mContext));
                break;
            case 2:
                //机会
                mContext.startActivity(staticutils.getWebActIntent("crm/Sales_opportunities.html", mContext));
                break;

            case 3:
                //档案
                mContext.startActivity(staticutils.getWebActIntent("crm/cusFile.html", mContext));
                break;

            case 4:
                //跟进
                mContext.startActivity(staticutils.getWebActIntent("crm/catchFile.html", mContext));
                break;

        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView(){
        mWebView = (WebView)mView. findViewById(R.id.webview);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //获取webview设置
        mWebSettings = mWebView.getSettings();
        //设置接受JS代码，默认为 false
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLightTouchEnabled(true);
        //支持缩放，默认为 true， 是下面那个的前提。
        mWebSettings.setSupportZoom(false);
        //Webview 字符编码
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        //关闭触感反馈
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebSettings.setBuiltInZoomControls(false);
        //启用数据库存储
        mWebSettings.setDatabaseEnabled(true);
        //可以访问文件系统
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // On API 16 and above, pages loaded from file URLs may not read other files or other
            // origins through script. The asset content for .nsf pages is supplied by
            // shouldInterceptRequest instead.
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
        }

        // getDir returns the app-private "database" directory, creating it if needed, and
        // geolocation data is kept there.
        String appCacheDir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setGeolocationDatabasePath(appCacheDir);
        mWebSettings.setDomStorageEnabled(true);

        //自定义 WebViewClient，拦截 .nsf 请求并替换其中的占位符
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                L.d("url:" + url);
                if (mUrlList.contains(url)) {
                }

                super.onPageFinished(view, url);
            }

            // 替换地址中的占位符，.nsf 请求通过本地资源、网络或缓存加载
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                AppVar appVar = ((AppVar) mContext.getApplicationContext());
                String newUrl = url.replace("app.server_address", LinkInfo.Host + appVar.getServer("/"))
                        .replace("app.ou", appVar.getOu())
                        .replace("app.mail", appVar.getMail()) ;
                String lowerUrl = newUrl.toLowerCase();
                WebResourceResponse response = null;
                boolean isSucess = false;
                String content = "";
                Map<String, String> map = null;
                // The .nsf test runs on the lowercased URL, so ".NSF" matches too.
                if (!lowerUrl.contains(".nsf")) {
                    // Non-.nsf requests get default handling with the original URL, so their
                    // placeholders are never replaced.
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    if(lowerUrl.contains(".html")){
                        //加载本地页面
                        try {
                            // Only the path of the rewritten URL is used, with its
                            // "/android_asset/" prefix removed, so it names a file in the packaged
                            // assets.
                            InputStream in = getResources().getAssets().open(android.net.Uri.parse(newUrl).getPath().replaceFirst("/android_asset/", ""));
                            BufferedReader br = new BufferedReader(new InputStreamReader(in));
                            String line="";
                            while((line=br.readLine())!=null){
                                content+=line+"\n";
                            }
                            br.close();
                            // Local pages also get user name, department name and department
                            // number filled in, which the URL rewrite above does not cover.
                            content = content
                                    .replace("app.server_address", LinkInfo.Host
                                            + appVar.getServer("/")).replace("app.ou",appVar.getOu())
                                    .replace("app.userName",appVar.getUserName()) .replace("app.deptName",appVar.getDeptName())
                                    .replace("app.deptNum",appVar.getDeptNum());

                            InputStream in1 = new ByteArrayInputStream(content.getBytes("UTF-8"));
                            // The page is re-encoded as UTF-8 and declared as text/html in that
                            // charset.
                            response = new WebResourceResponse("text/html", "utf-8", in1);
                            in1.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If reading the asset failed, response is still null here, and the
                        // WebView then handles the request itself.
                        isSucess = true;

                    }else{

                        //非本地页面
                        if (Base.checkNetwork(mContext.getApplicationContext())) {
                            map = Http.sendGet(newUrl,
                                    mContext.getApplicationContext());
                            // A response map without an "error" key counts as success. Its
                            // "content" is filled in the same way as local pages, and its "mine"
                            // value becomes the MIME type.
                            if (map.get("error") == null) {
                                try {
                                    String content1 = map.get("content")
                                            .replace("app.server_address", LinkInfo.Host
                                                    + appVar.getServer("/")).replace("app.ou",appVar.getOu())
                                            .replace("app.userName",appVar.getUserName()) .replace("app.deptName",appVar.getDeptName())
                                            .replace("app.deptNum",appVar.getDeptNum());
                                    InputStream in = new ByteArrayInputStream(content1.getBytes("UTF-8"));
                                    response = new WebResourceResponse(map.get("mine"), "utf-8", in);
                                    in.close();
                                    isSucess = true;
                                    // Each successful live response is cached under the rewritten
                                    // URL, which is the key the fallback below looks up.
                                    staticutils.setCache(newUrl, map.get("mine"), "utf-8", content1,
                                            mContext);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 加载本地缓存页面
                        if (isSucess == false) {
                            map = staticutils.getCache(newUrl, mContext);
                            String content1 = map.get("content");
                            // With no cached content, response stays null and the WebView loads
                            // the original URL on its own.
                            if (content1 != null) {
                                try {
                                    InputStream in = new ByteArrayInputStream(content1.getBytes("UTF-8"));
                                    response = new WebResourceResponse(map.get("mine"), "utf-8", in);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return response;
            }


        });
            // The initial page is loaded only after the client is installed, so its .nsf requests
            // already pass through the interceptor.
            mWebView.loadUrl("file:///android_asset/customer.html");
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.me_title:
                // The "me" icon and the popup's contract entry open the same settings page.
                mContext.startActivity(staticutils.getWebActIntent("myset.html",mContext));
                break;
            case R.id.shouye:
                setPage(0);
                break;
            case R.id.redian:
                setPage(1);
                break;
            case R.id.jihui:
                setPage(2);
                break;
            case R.id.dangan:
                setPage(3);
                break;
            case R.id.genjing:
                setPage(4);
                break;
            case R.id.more_title:
                showPopUp();
                break;
        }
    }


    /**
     * A new popup window is built on each tap, spans the full width and drops down below the title
     * bar.
     */
    public void showPopUp(){
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_coustm, null);
        TextView contract = (TextView) layout.findViewById(R.id.popup_contract);
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(staticutils.getWebActIntent("myset.html",mContext));
            }
        });
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        // Together with focusable and outside-touchable, a background drawable lets a tap outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View v = mView.findViewById(R.id.titlebar);
        popupWindow.showAsDropDown(v);
    }
}
