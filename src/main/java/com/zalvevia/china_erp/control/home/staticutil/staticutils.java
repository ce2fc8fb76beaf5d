/*
 * Static helpers for the app's WebView pages and UI. setWebVIewJS registers JavaScript bridge
 * objects that let page scripts open chat, video call, groups, sign-in and local asset screens,
 * read host and ou values, and request a location. A location request goes through
 * MyBDLocationListener, which stores the fix in AppVar and hands back a
 * javascript:theLocation(...) URL that is loaded in the same WebView. MyWebChromeClient replaces
 * page alert and confirm boxes with native dialogs, and the rest covers view animations, dp/px
 * conversion and an SQLite page cache keyed by url in the appcache table.
 */
package com.zalvevia.china_erp.control.home.staticutil;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.AtteSignActivity;
import com.zalvevia.china_erp.control.home.VisitSignActivity;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.control.oldAcy.ECChatActivity;
import com.zalvevia.china_erp.control.oldAcy.GroupsActivity;
import com.zalvevia.china_erp.control.oldAcy.VideoCallActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.onHttpOver;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.LocationUtil;
import com.zalvevia.china_erp.utils.Utils;
import com.zalvevia.china_erp.utils.combest_util.AppDatabase;
import com.zalvevia.china_erp.utils.combest_util.AppJsInterface;

import java.util.HashMap;
import java.util.Map;

public class staticutils {

	@SuppressLint("JavascriptInterface")
	public static void setWebVIewJS(final WebView mWebView,
			final Activity context) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void toChat(String username) {
				Intent intent = new Intent(context, ECChatActivity.class);
				// The user id is lowercased before it reaches the chat screen, and the video call
				// below lowercases its name the same way.
				intent.putExtra("userId", username.toLowerCase());
				context.startActivity(intent);
			}
		}, "chat");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getVideoCall(String username) {
				Intent intent = new Intent(context, VideoCallActivity.class);
				intent.putExtra("username", username.toLowerCase());
				// false marks the call as outgoing, started from the page.
				intent.putExtra("isComingCall", false);
				context.startActivity(intent);
			}
		}, "video");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getGroups() {
				Intent intent = new Intent(context, GroupsActivity.class);
				context.startActivity(intent);
			}
		}, "groups");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void dada() {

				LocationUtil locationUtil = ((AppVar) context
						.getApplicationContext()).locationUtil;
				// A new listener is registered on each call; when a fix arrives, loadUrl runs the
				// built javascript: URL, which calls the page's theLocation function with the
				// coordinates and address texts.
				locationUtil.registerListener(new MyBDLocationListener(
						new onHttpOver() {

							@Override
							public void onOver(String thePositionstr) {
								mWebView.loadUrl(thePositionstr);
							}

							@Override
							public void onError(String error) {
							}

						}, locationUtil, context));
				// Options are applied before start so the default client settings are in force for
				// this request.
				locationUtil
						.setLocationOption(LocationUtil
								.getDefaultLocationClientOption());
				locationUtil.start();

			}
		}, "aap");
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getHost() {
				return LinkInfo.Host;
			}
		}, "appHost");

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getOu() {
				return ((AppVar) context.getApplicationContext()).getOu();
			}
		}, "appOu");
		mWebView.addJavascriptInterface(new AppJsInterface(context), "app");
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void takePhoto() {
			}
		}, "photo");
		mWebView.addJavascriptInterface(new OpenUrlScriptInterface(context),
				"AndroidFunctions");

		// 提示信息
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// 打开本地网页，后缀名不能少（Activity）"file:///android_asset/notice.html"
		// 打开本地是file://，打开网络是http://
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void open(String url) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", "file:///android_asset/" + url);
				context.startActivity(intent);
			}
		}, "webAct");

	}

	/**
	 * Applies the same asset-path rule as the webAct bridge, but returns the intent so callers
	 * such as startActivityByHtml5 start it themselves.
	 */
	public static Intent getWebActIntent(String url, Context context) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", "file:///android_asset/" + url);
		return intent;
	}

	public static class OpenUrlScriptInterface {
		private Activity mContext;

		public OpenUrlScriptInterface(Activity context) {
			mContext = context;
		}

		@JavascriptInterface
		public void startActivityByHtml5(String url) {
			mContext.startActivity(getWebActIntent(url, mContext));
		}

		@JavascriptInterface
		public void startActivity(int flag) {
			// 1 opens the attendance sign screen and 2 the visit sign screen; any other value does
			// nothing.
			switch (flag) {
			case 1:
				mContext.startActivity(new Intent(mContext,
						AtteSignActivity.class));// 考勤
				break;
			case 2:
				mContext.startActivity(new Intent(mContext,
						VisitSignActivity.class));// 拜访
				break;
			}

		}
	}

	private static class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The dialog cannot be cancelled, and the JS result is confirmed immediately rather
			// than on the button, so the page's alert() returns without waiting for the user;
			// returning true stops the WebView from showing its own dialog.
			new AlertDialog.Builder(view.getContext()).setTitle("智慧ERP提示信息")
					.setMessage(message)
					.setPositiveButton("确定", null).setCancelable(false)
					.create().show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("智慧ERP提示信息!");
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setNeutralButton("取消",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			// Every way the dialog closes resolves the result, so the page's confirm() never stays
			// pending; a cancel counts as false.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			// 屏蔽keycode等于84之类的按键，避免按键后导致对话框消息而页面无法再弹出对话框的问题
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consuming every key, including back, leaves the buttons or other cancel
					// paths as the only ways to close the dialog.
					return true;
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
	}

	static class MyBDLocationListener implements BDLocationListener {
		private onHttpOver onHttpOver;
		private LocationUtil locationUtil;
		private Context context;

		public MyBDLocationListener(onHttpOver onHttpOver,
				LocationUtil locationUtil, Context context) {
			super();
			this.onHttpOver = onHttpOver;
			this.locationUtil = locationUtil;
			this.context = context;
		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null fix or one of server-error type is dropped, so neither AppVar nor the page is
			// updated for it.
			if (bdLocation != null
					&& bdLocation.getLocType() != BDLocation.TypeServerError) {

				Double lng = bdLocation.getLongitude();
				Double lat = bdLocation.getLatitude();
				String address = bdLocation.getStreet();
				String poiaddress = null;
				if (bdLocation.getPoiList() != null
						&& !bdLocation.getPoiList().isEmpty()) {
					// Only the first POI is read, and its name becomes the point-of-interest text.
					for (int i = 0; i < 1; i++) {
						Poi poi = bdLocation.getPoiList().get(i);
						poiaddress = poi.getName();// 关键字（学校）
					}

				}
				String alladdress = bdLocation.getAddrStr();

				// Updates stop once a nonzero longitude arrives; a zero longitude keeps the client
				// running so a later fix can replace it.
				if (lng != 0) {
					// 停止获取
					locationUtil.stop();
				}

				AppVar av = (AppVar) context.getApplicationContext();
				av.setLng(lng);
				av.setLat(lat);
				// When Utils.isNull reports a new value as missing, the stored text is kept, so a
				// partial fix does not erase an address already known.
				av.setStreet(Utils.isNull(address) ? av.getStreet() : address);
				av.setPoiAddress(Utils.isNull(poiaddress) ? av.getPoiAddress()
						: poiaddress);
				av.setAllAddress(Utils.isNull(alladdress) ? av.getAllAddress()
						: alladdress);
				L.d("address:" + av.addressInfo());

				// The coordinates are inserted as plain Double text, and the three address strings
				// are escaped so a quote or line break in them stays inside the single-quoted
				// arguments.
				String thePositionstr = "javascript:theLocation('" + lng + "','"
						+ lat + "','" + escapeJsString(av.getStreet()) + "','"
						+ escapeJsString(av.getPoiAddress()) + "','"
						+ escapeJsString(av.getAllAddress())
						+ "')";
				onHttpOver.onOver(thePositionstr);
			}
		}

		private static String escapeJsString(String value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')
						|| (c > 0x7f && c != '\u2028' && c != '\u2029')) {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
			return sb.toString();
		}
	}

	public static Animation getShowAnim(Context mContext) {
		Animation mShowAction = AnimationUtils.loadAnimation(mContext,
				R.anim.showanim);
		// This 1000 ms duration overrides any duration set in the anim resource.
		mShowAction.setDuration(1000);
		return mShowAction;
	}

	public static Animation getHideAnim(Context mContext) {
		Animation mHiddenAction = AnimationUtils.loadAnimation(mContext,
				R.anim.showanim);
		mHiddenAction.setDuration(1000);
		return mHiddenAction;
	}

	/**
	 * Starts an endless wobble: rotation swings between -1.5 and 1.5 degrees over 150 ms and
	 * reverses on each repeat.
	 */
	public static void setRotatoAnim(View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", -1.5f,
				1.5f);
		anim.setDuration(150);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setRepeatMode(ValueAnimator.REVERSE);
		anim.start();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values; e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: 25 px at density 2 gives 12.5 + 0.5 = 13.0, so 13 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Upserts by url: an existing row with that url is updated, otherwise a new one is inserted;
	 * the mime type is stored under the column name mine, which getCache reads back under the same
	 * key.
	 */
	public static void setCache(String url, String mime, String encoding,
			String cont, Context context) {
		AppDatabase appDatabase = new AppDatabase(context);
		SQLiteDatabase sqLiteDatabase = appDatabase.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("url", url);
		contentValues.put("mine", mime);
		contentValues.put("charset", encoding);
		contentValues.put("content", cont);
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select * from appcache where url=?",
				new String[] { String.valueOf(url) });
		if (cursor.moveToNext()) {
			sqLiteDatabase.update("appcache", contentValues, "url=?",
					new String[] { String.valueOf(url) });
		} else {
			sqLiteDatabase.insert("appcache", null, contentValues);
		}
		sqLiteDatabase.close();
	}

	/**
	 * Returns an empty map when no row matches, otherwise the keys mine and content; values are
	 * read by column position, so the table must hold the mime type at index 1 and the content at
	 * index 3.
	 */
	public static Map getCache(String url, Context context) {
		Map<String, String> map = new HashMap<String, String>();
		AppDatabase appDatabase = new AppDatabase(context);
		SQLiteDatabase sqLiteDatabase = appDatabase.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select * from appcache where url=?",
				new String[] { String.valueOf(url) });
		if (cursor.moveToNext()) {
			map.put("mine", cursor.getString(1));
			map.put("content", cursor.getString(3));
		}
		return map;
	}

}
