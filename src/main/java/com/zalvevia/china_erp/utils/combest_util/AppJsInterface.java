/*
 * Bridges a WebView's JavaScript to the native app: page scripts can call each
 * @JavascriptInterface method. Each method reads user fields held by the AppVar application
 * object, posts over HTTP, reads and updates the local chat table, or starts activities. Chat rows
 * go from a SQL query into a JSON string that the page parses, and the same call marks unread rows
 * as read. Instance state is the context, the account captured at construction, and a string map
 * that put and get share for the lifetime of this object.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.bearing.BearingActivity;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.model.constants.Constant;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.sqlite.LiteSql;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsInterface {
    private AppVar appVar;
    private String account;
    private Context context;
    /**
     * A key/value store for the page that lives only as long as this bridge object and is never
     * written to storage.
     */
    private Map<String, String> appSession = new HashMap<>();

    public AppJsInterface(Context context) {
        super();
        this.context = context;
        // The application object must be an AppVar, or this cast throws ClassCastException.
        appVar = (AppVar) context.getApplicationContext();
        account = appVar.getAccount();
    }

    @JavascriptInterface
    public String getUserName() {
        return appVar.getUserName();
    }

    @JavascriptInterface
    public String getUserJob() {
        return appVar.getUserJob();
    }

    @JavascriptInterface
    public String getOu() {
        return appVar.getOu();
    }

    @JavascriptInterface
    public String getDeptNum() {
        return appVar.getDeptNum();
    }

    @JavascriptInterface
    public String getDeptName() {
        return appVar.getDeptName();
    }

    @JavascriptInterface
    public String getAccount() {
        return appVar.getAccount();
    }

    @JavascriptInterface
    public String getRoles() {
        // Returns the string form of the roles collection rather than a JSON array.
        return appVar.getRoles().toString();
    }

    @JavascriptInterface
    public String getSys() {
        return Constant.belongSys;
    }

    @JavascriptInterface
    public String getLocation() {
        // Builds an object literal with single quotes, e.g.
        // {'latitude':'31.2','longitude':'121.5'}, so the result is not strict JSON.
        return "{'latitude':'" + appVar.getLat() + "','longitude':'" + appVar.getLng() + "'}";
    }

    @JavascriptInterface
    public String postData(String url, String param) {
        return Http.sendPost(url.replace("app.server_address", LinkInfo.Host + AppVar.getInstance().getServer("/")).replace("app.ou", appVar.getOu()),
                param.replace("app.server_address", LinkInfo.Host + AppVar.getInstance().getServer("/")).replace("app.ou", appVar.getOu()),
                context.getApplicationContext());
    }

    @JavascriptInterface
    public String queryChat(String sender, String receiver, boolean onlyNew) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Quotes are doubled here because these values are spliced into literal SQL below. The
        // later update binds parameters, so it gets the raw values.
        String safeSender = Base.escapeSql(sender);
        String safeReceiver = Base.escapeSql(receiver);

        db = LiteSql.getDatabase(context);
        if (onlyNew) {
            cursor = LiteSql.query(context, "select * from chat where (sender='" + safeSender + "' and receiver='" + safeReceiver + "' and isRead=0) or " +
                    "(sender='" + safeReceiver + "' and receiver='" + safeSender + "'  and isRead=0)", db);
        } else {
            cursor = LiteSql.query(context, "select * from chat where (sender='" + safeSender + "' and receiver='" + safeReceiver + "') or" +
                    " (sender='" + safeReceiver + "' and receiver='" + safeSender + "')", db);
        }

        JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            int i = 0;
            while (cursor.moveToNext()) {
                JSONObject msg = new JSONObject();
                msg.put("sender", cursor.getString(cursor.getColumnIndex("sender")));
                msg.put("receiver", cursor.getString(cursor.getColumnIndex("receiver")));
                msg.put("msg", cursor.getString(cursor.getColumnIndex("msg")));
                // Every message carries the current user's own photo from the userInfo
                // preferences, not the sender's.
                msg.put("photo", getPhoto());
                // time is read as epoch milliseconds. It is shown as HH:mm:ss when sent today, as
                // the fixed yesterday label when sent on the previous calendar day, and otherwise
                // as yyyy-MM-dd.
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfToday = new SimpleDateFormat("HH:mm:ss");
                String sendTime = sdfDate.format(time);
                String todayDate = sdfDate.format(new Date());
                String showTime = sendTime;
                if (sendTime.indexOf(todayDate) > -1) {
                    showTime = sdfToday.format(time);
                }
                // Yesterday is now minus 86,400,000 ms, formatted to a date, so the comparison is
                // by calendar day and not by a 24-hour window.
                String yesDate = sdfDate.format(new Date(new Date().getTime() - 1000 * 3600 * 24));
                if (sendTime.indexOf(yesDate) > -1) {
                    showTime = "昨天";
                }
                msg.put("time", showTime);
                jsonArray.put(i++, msg);
            }
            obj.put("list", jsonArray);
            ContentValues readValues = new ContentValues();
            readValues.put("isRead", 1);
            // The update runs only after the cursor has been read, so unread messages are returned
            // once before being marked. A JSONException skips the update.
            db.update("chat", readValues, "isRead=0 and ((sender=? and receiver=?) or (sender=? and receiver=?))",
                    new String[]{sender, receiver, receiver, sender});
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor and the database even when building the JSON
            // fails.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return obj.toString();
    }

    @JavascriptInterface
    public void logout() {
        SharedPreferences sp = context.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear().commit();
        AppVar app = (AppVar) context.getApplicationContext();
        app.resetUserInfo();
        app.getActManager().finishActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The true argument asks the client to unbind its push token. All three callbacks are
        // empty, so the logout result is ignored.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @JavascriptInterface
    public String getPhoto() {
        // Reads the photo string that Base.getUserMsg stores in the userInfo preferences; it is
        // empty until that method has succeeded.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("photo", "");
    }

    @JavascriptInterface
    public void put(String key, String value) {
        appSession.put(key, value);
    }

    @JavascriptInterface
    public String get(String key) {
        // A missing key gives an empty string, so the page never receives null for an unknown key.
        return !appSession.containsKey(key) ? "" : appSession.get(key);
    }

    @JavascriptInterface
    public void startBearing() {
        context.startActivity(new Intent(context, BearingActivity.class));
    }

    @JavascriptInterface
    public void startWebView(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", "file:///android_asset/"+url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openGallery() {
        // The context must be an Activity. The chosen image comes back to that activity's
        // onActivityResult with request code 200.
        Intent openAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbum.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(openAlbum, "图片选择"), 200);
    }
}
