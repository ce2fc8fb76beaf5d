/*
 * Opens a web page in a WebView, picked by the integer "type" extra of the intent that started the
 * activity.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalvevia.china_erp.R;

/**
 * 根据传入的类型在 WebView 中打开外部链接
 */
public class ExternalLinksActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_externallink);
        int type = getIntent().getIntExtra("type", 0);
        initViews(type);
    }

    private void initViews(int type) {
        mWebView = (WebView) findViewById(R.id.ExternalLink_WebView);
        // Types 1 and 2 each load a fixed address. Type 0, the default when the extra is missing,
        // or any other value leaves the WebView blank.
        switch (type) {
            case 1:
                mWebView.loadUrl("http://m.qunar.com");
                break;
            case 2:
                mWebView.loadUrl("https://common.diditaxi.com.cn/general/webEntry?wx=true#/");
                break;
            default:
                break;
        }
    }
}
