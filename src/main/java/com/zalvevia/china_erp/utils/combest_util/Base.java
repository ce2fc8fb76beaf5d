/*
 * Static helpers for network state, SQL quoting, form login against the server and loading the
 * user profile. login posts credentials and, on a redirect, stores the session cookie in the
 * AppVar application object; it returns an empty string on success or an error message. getUserMsg
 * fetches the profile with a GET that carries the cached photo time from getPhotoTime. It copies
 * the fields into AppVar and the baseUserInfo preferences, and falls back to those preferences
 * when the request fails. The two setUserMsgAppVar overloads restore different subsets of AppVar
 * from those preferences.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.model.constants.Constant;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.sqlite.LiteSql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Base {
    /**
     * Returns true as soon as any reported network is CONNECTED, and false when none is or the
     * array is empty.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil, which can sit inside a '...' literal; null passes
        // through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns an empty string when the server answers 302, or a user-facing message for any other
     * status. Any exception, including a connect timeout after 6 seconds, yields the timeout
     * message.
     */
    public static String login(Context context, String userName, String pwd) {
        String url = "http://" + LinkInfo.Host + "/names.nsf?login";
        PrintWriter out = null;
        BufferedReader in = null;
        String param = "userName=" + URLEncoder.encode(userName) + "&" + "password=" + URLEncoder.encode(pwd);
        String result = "";
        String errorMsg = "";
        try {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

            conn.setConnectTimeout(6 * 1000);
            // Redirects must not be followed, because the 302 reply itself carries the session
            // cookie and marks success.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "combest");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // The body is form-encoded; the one-argument URLEncoder.encode uses the platform
            // default charset.
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.flush();

            L.d("状态码：" + conn.getResponseCode());
            switch (conn.getResponseCode()) {

                // A 200 means the login page came back instead of a redirect. Its message sits
                // between the [combest] and [/combest] markers, e.g. "...[combest]bad
                // password[/combest]..." yields "bad password". An empty message becomes the
                // generic network error.
                case 200:
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    int i = result.indexOf("[combest]") + "[combest]".length();
                    errorMsg = result.substring(i, result.indexOf("[/combest]"));
                    if (errorMsg.equals("")) {
                        errorMsg = "网络错误";
                    }
                    break;
                case 302:
                    String cookies = "";
                    // Only the first name=value pair before ';' is kept, e.g. "Session=abc;
                    // path=/" gives "Session=abc". FileUpload later sends that string as its
                    // cookie header.
                    cookies = conn.getHeaderField("Set-Cookie").split(";")[0];

                    if (cookies.equals("")) {
                        errorMsg = "网络错误";
                    } else {
                        AppVar appvar = (AppVar) context.getApplicationContext();
                        appvar.setCookies(cookies);
                    }
                    break;
                case 404:
                    errorMsg = "连接地址错误";
                    break;
                case 500:
                    errorMsg = "服务器故障";
                    break;
                case 403:
                    errorMsg = "您没有权限访问";
                    break;
                default:
                    errorMsg = "网络错误";
                    break;
            }
            // errorMsg stays empty on the 302 path when a cookie was stored, so an empty return
            // means logged in.
            return errorMsg;
        } catch (Exception e) {
            e.printStackTrace();
            L.d("登录发生异常" + e.getMessage());
            return "网络超时";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored photo time for the account, or 0 when there is no row or the query
     * throws. The database is closed afterwards either way.
     */
    public static long getPhotoTime(Context context, String account) {
        long photoTime = 0;
        String sql = "select time from photo where account='" + escapeSql(account) + "'";

        SQLiteDatabase db = LiteSql.getDatabase(context);

        try {
            Cursor cursor = LiteSql.query(context, sql, db);
            if (cursor.moveToNext()) {
                photoTime = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return photoTime;
    }

    public static boolean getUserMsg(Context context) {
        boolean isSuccess = true;
        AppVar appVar = (AppVar) context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The host part is LinkInfo.Host plus AppVar's server path. time is the local photo time,
        // which is 0 when nothing is cached.
        String url = String.format("http://%s/combestbkc/combest_mopcontroller.nsf/CBXsp_getUserMsg.xsp?time=%s", LinkInfo.Host + AppVar.getInstance().getServer("/"), getPhotoTime(context, appVar.getAccount()));
        Map<String, String> map = Http.sendGet(url, context.getApplicationContext());
        // Http.sendGet reports failure through an "error" key. In that case the cached profile
        // fields from baseUserInfo are loaded into AppVar and false is returned.
        if (map.get("error") != null) {
            setUserMsgAppVar(appVar, sp);
            isSuccess = false;
        } else {
            String content = map.get("content");
            JSONObject obj = null;
            try {
                obj = new JSONObject(content);
                // optString yields an empty string for an absent key, so a partial response blanks
                // those fields instead of failing.
                String ou = obj.optString("ou");
                String userName = obj.optString("userName");
                String deptName = obj.optString("deptName");
                String deptNum = obj.optString("deptNum");
                String mail = obj.optString("mail");
                String etJobTitle = obj.optString("etJobTitle");
                String photo = obj.optString("photo");
                // belongSys is a static field that AppJsInterface.getSys reads back.
                Constant.belongSys = obj.optString("belongSys");
                L.d("belongSys: " + Constant.belongSys);
                L.d("photo： " + photo);
                // The photo goes to the userInfo preferences, apart from baseUserInfo, where
                // AppJsInterface.getPhoto reads it.
                context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("photo", photo).commit();
                String ImUserName = obj.optString("ImUserName");
                String ImPassWord = obj.optString("ImPassWord");
                JSONArray rolesJson = obj.optJSONArray("roles");
                Vector<String> roles = new Vector<>();
                // A missing roles array leaves an empty Vector.
                if (rolesJson != null) {
                    for (int i = 0; i < rolesJson.length(); i++) {
                        roles.add(rolesJson.optString(i));
                    }
                }
                appVar.setDeptName(deptName);
                appVar.setDeptNum(deptNum);
                appVar.setRoles(roles);
                appVar.setUserName(userName);
                appVar.setOu(ou);
                appVar.setMail(mail);
                appVar.setImUserName(ImUserName);
                appVar.setImPassWord(ImPassWord);
                appVar.setUserJob(etJobTitle);

                // These six keys are exactly the ones the two-argument setUserMsgAppVar reads on
                // failure. Mail, job title and roles are kept in AppVar only.
                editor.putString("deptName", deptName);
                editor.putString("userName", userName);
                editor.putString("ou", ou);
                editor.putString("deptNum", deptNum);
                editor.putString("ImUserName", ImUserName);
                editor.putString("ImPassWord", ImPassWord);

                // commit writes synchronously, so the preferences are stored before true is
                // returned.
                editor.commit();
            } catch (JSONException e) {
                // A body that is not valid JSON returns false without loading the cached fallback.
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Restores account and password along with the profile fields from baseUserInfo, but not the
     * chat credentials. A missing key becomes an empty string.
     */
    public static void setUserMsgAppVar(Context context){

        AppVar appVar = (AppVar) context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE);

        appVar.setDeptName(sp.getString("deptName", ""));
        appVar.setDeptNum(sp.getString("deptNum", ""));
        appVar.setUserName(sp.getString("userName", ""));
        appVar.setOu(sp.getString("ou", ""));
        appVar.setAccount(sp.getString("account", ""));
        appVar.setPassword(sp.getString("password", ""));
    }

    /**
     * Serves as getUserMsg's fallback. It restores the chat credentials but leaves account and
     * password as they are.
     */
    public static void setUserMsgAppVar(AppVar appVar, SharedPreferences sp) {
        appVar.setDeptName(sp.getString("deptName", ""));
        appVar.setDeptNum(sp.getString("deptNum", ""));
        appVar.setUserName(sp.getString("userName", ""));
        appVar.setOu(sp.getString("ou", ""));
        appVar.setImUserName(sp.getString("ImUserName", ""));
        appVar.setImPassWord(sp.getString("ImPassWord", ""));
    }
}
