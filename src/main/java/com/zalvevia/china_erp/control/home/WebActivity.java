/*
 * Hosts a WebView page named by the intent's "url" extra, with two JavaScript bridges: "AppUI"
 * closes the screen or shows an about dialog, and "photo" opens the camera. Requests whose URL
 * contains ".nsf" are intercepted: ".html" pages come from the app's assets, and other resources
 * are fetched over HTTP, cached, and served from that cache when offline or when the fetch fails.
 * In both cases, tokens such as app.server_address and app.ou are replaced with values from the
 * AppVar application object. When a loaded URL carries a unid, a background thread looks up the
 * chat user and passes the returned avatar string to the page's setImage. Camera and crop results
 * return through onActivityResult with request codes 1 and 200, and the back key steps through
 * WebView history before leaving.
 */
package com.zalvevia.china_erp.control.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hyphenate.easeui.utils.IMEUserInfo;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.staticutil.staticutils;
import com.zalvevia.china_erp.control.oldAcy.BaseActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.ChatUtils;
import com.zalvevia.china_erp.utils.combest_util.FileUpload;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.combest_util.Base;
import com.zalvevia.china_erp.utils.combest_util.Http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class WebActivity extends BaseActivity {

	/**
	 * Static, so every instance of this activity shares one reference, and each onCreate
	 * overwrites it with its own WebView.
	 */
	private static WebView mWebView;

	private ProgressBar mProgressBar;
	private Uri mPhotoUri;

	/**
	 * Fixed output location passed to the crop intent in carpImg; it is never reassigned, so the
	 * non-null check in case 200 always passes.
	 */
	private Uri imageUri = Uri.parse("file:///sdcard/temp.jpg");

	/**
	 * Written on a background thread in onPageFinished and read inside the runnable posted to the
	 * UI thread.
	 */
	private String mBitmapBase64Str;

	/**
	 * Assigned in initWebView; the bridges and the WebViewClient read it, so initWebView must run
	 * before any of them is used.
	 */
	private Context mContext;

	private WebSettings mWebSettings;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(this).inflate(R.layout.webview_layout, null);
		setContentView(view);

		final AppVar appVar = ((AppVar) getApplicationContext());
		// Registers this screen with the application's activity manager.
		appVar.getActManager().addActivity(this);

		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_anim)); // 渐变背景效果

		initWebView();

		// Must come after initWebView, which is what assigns mWebView.
		staticutils.setWebVIewJS(mWebView, this);

		// Methods of this object become callable from page scripts as AppUI.closeAct() and
		// AppUI.showAbout().
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void closeAct() {
				finish();
			}

			@JavascriptInterface
			public void showAbout() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("关于");
				builder.setMessage("版本号：  v-" + AppVar.getAppVersionName(mContext));
				builder.setNegativeButton("确定", null);
				// JS 接口不在主线程调用，对话框需在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.show();
					}
				});
			}
		}, "AppUI");

		// Page scripts call photo.takePhoto(); the camera result arrives in onActivityResult with
		// request code 1.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void takePhoto() {
				Intent intent_c = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent_c, 1);
			}
		}, "photo");

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
			case 1:
				// 取消拍照时没有返回数据
				if (data == null) {
					break;
				}

				// When the camera returns no URI, the thumbnail bitmap in the "data" extra is
				// inserted into the media store instead.
				Bundle bundle = data.getExtras();
				if (data.getData() != null) {
					data.getData();
				} else {
					Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) bundle.get("data"), null, null));
				}

			
				break;
			// Request code 200 is the one carpImg uses for the crop intent.
			case 200:
				L.d("--------------------------------------");
				if (data != null && imageUri != null) {
					try {
						Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

						final AppVar appVar = (AppVar) mContext.getApplicationContext();
						// The name is a 14-digit timestamp down to the second, so two uploads in
						// the same second get the same file name.
						String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
						L.d("uploadfile:" + filename);
						final String filePath = "http://" + LinkInfo.Host + appVar.getServer("/") + "/UpFiles/" + appVar.getOu() + "/" + filename + ".jpg";

						if (image != null) {

							final String base64image = "";
							mWebView.loadUrl("javascript:setImage('" + base64image + "','" + filePath + "')");
							L.d("javascript:setImage('" + base64image + "','" + filePath + "')");
						}

						try {
							Matrix matrix = new Matrix();
							// Scales both sides by 0.6, so a 1000x800 image becomes 600x480.
							matrix.setScale(0.6f, 0.6f);
							image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
							// Saving to the media store yields a content URI, which is then read
							// back to get the image bytes for upload.
							mPhotoUri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), image, null, null));
							InputStream in = mContext.getContentResolver().openInputStream(mPhotoUri);
							byte[] buff = FileUpload.getBytes(in);
							// The upload runs on a new thread to keep network work off the UI
							// thread; it captures buff and filename from this scope.
							new Thread(new Runnable() {
								@Override
								public void run() {
									new FileUpload(mContext,
											String.format(LinkInfo.uploadImg, LinkInfo.Host + AppVar.getInstance().getServer("/"), appVar.getOu()), buff, filename + ".jpg").execute();
								}
							}).start();
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Asks a crop activity for a square (1:1) crop scaled to 100x100, saved as JPEG to imageUri;
	 * the result returns with request code 200.
	 */
	private void carpImg(Uri uri) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", false);
		intent.putExtra("output", imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 200);

	}

	/**
	 * Binds the views, configures WebView settings, and installs the client that rewrites and
	 * intercepts requests.
	 */
	private void initWebView() {

		mContext = this;
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.VISIBLE);

		mWebView = (WebView) findViewById(R.id.webView);

		mWebView.loadUrl(getIntent().getStringExtra("url"));

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(false);

		mWebSettings.setDefaultTextEncodingName("UTF-8"); // 设置编码

		mWebView.setHapticFeedbackEnabled(false);
		// scrollbar
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebSettings.setBuiltInZoomControls(false);

		mWebSettings.setDatabaseEnabled(true);
		mWebSettings.setAllowFileAccess(true);

		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 本地页面不能读取其他文件或跨域访问，服务器数据经 JS 接口取得

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebSettings.setAllowUniversalAccessFromFileURLs(false);
			mWebSettings.setAllowFileAccessFromFileURLs(false);
		}

		// The geolocation database is kept in the app's private "database" directory.
		String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
		mWebSettings.setGeolocationEnabled(true);
		mWebSettings.setGeolocationDatabasePath(dir);
		mWebSettings.setDomStorageEnabled(true);

		// 设置自定义的WebViewClient
		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				L.d("url：" + url);

				if (url.contains("messagelist-document") && url.contains("?unid="))

				{
					// The unid is the 32 characters after the marker: indexOf + 6 skips the
					// six-character "?unid=", and + 38 ends 32 characters later, so at least 32
					// characters must follow it.
					final String unid = url.substring(url.indexOf("?unid=") + 6, url.indexOf("?unid=") + 38);// 取出unid参数
					L.d("unid:  " + unid);
					// The lookup runs off the UI thread, and the result is posted back with
					// runOnUiThread because the WebView must be driven from the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							IMEUserInfo imeUserInfo = ChatUtils.getImeUserInfo(mContext, unid);

							if (imeUserInfo != null) {

								mBitmapBase64Str = imeUserInfo.getBmStr();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Log.d("fanzhezh3", "javascript设置用户头像  " + mBitmapBase64Str);
										// An empty avatar string is not sent to the page.
										if (mBitmapBase64Str.length() > 0) {
											mWebView.loadUrl("javascript:setImage('" + mBitmapBase64Str + "')");
										}
									}
								});
							}

						}
					}).start();
				}

				// 页面加载完成后,隐藏等待框
				mProgressBar.setVisibility(View.GONE);

			}

			// WebView calls this off the UI thread, which is why Http.sendGet can run here
			// directly; returning null lets WebView load the URL itself.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				final AppVar appVar = (AppVar) mContext.getApplicationContext();
				WebResourceResponse response = null;

				String newUrl = url.replace("app.server_address", LinkInfo.Host + appVar.getServer("/")).replace("app.ou", appVar.getOu()).replace("app.mail", appVar.getMail());
				String lowerUrl = newUrl.toLowerCase();

				L.d("url: " + newUrl);

				boolean isSucess = false;

				Map<String, String> map = null;
				String content = "";

				if (lowerUrl.contains(".nsf")) {
					if (lowerUrl.contains(".html")) {

						try {
							// The URL path minus its "/android_asset/" prefix is opened as an
							// asset file.
							InputStream in = getResources().getAssets().open(Uri.parse(newUrl).getPath().replaceFirst("/android_asset/", ""));
							BufferedReader br = new BufferedReader(new InputStreamReader(in));
							String line;
							while ((line = br.readLine()) != null) {
								content += line + "\n";

							}
							br.close();

							// Page text gets the same tokens replaced, plus user and department
							// values that the URL rewrite above does not fill in.
							content = content.replace("app.server_address", LinkInfo.Host + appVar.getServer("/")).replace("app.ou", appVar.getOu())
									.replace("app.userName", appVar.getUserName()).replace("app.deptName", appVar.getDeptName()).replace("app.deptNum", appVar.getDeptNum());

							InputStream in1 = new ByteArrayInputStream(content.getBytes("UTF-8"));
							response = new WebResourceResponse("text/html", "utf-8", in1);
							in1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						isSucess = true;

					} else {

						// Only tried when a network is available; otherwise this falls straight
						// through to the cache.
						if (Base.checkNetwork(getApplicationContext())) {
							map = Http.sendGet(newUrl, mContext.getApplicationContext());

							// A missing "error" entry marks success; "content" holds the body and
							// "mine" the MIME type.
							if (map.get("error") == null) {

								try {

									content = map.get("content").replace("app.server_address", LinkInfo.Host + appVar.getServer("/")).replace("app.ou", appVar.getOu())
											.replace("app.userName", appVar.getUserName()).replace("app.deptName", appVar.getDeptName()).replace("app.deptNum", appVar.getDeptNum());

									InputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
									response = new WebResourceResponse(map.get("mine"), "utf-8", in);
									in.close();

									isSucess = true;

									// The rewritten content is cached under the rewritten URL for
									// the offline fallback below.
									staticutils.setCache(newUrl, map.get("mine"), "utf-8", content, mContext);

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}

						// Runs when offline or when the fetch gave no response; if the cache has
						// no content, the response stays null and WebView loads the URL itself.
						if (!isSucess) {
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

				} else {

					// Requests for anything other than ".nsf" URLs are passed through unchanged.
					response = super.shouldInterceptRequest(view, url);
				}

				return response;
			}

		});
	}

	/**
	 * Back first walks the WebView's history and only closes the screen once there is no earlier
	 * page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
