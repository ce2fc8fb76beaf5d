/*
 * Blocking HTTP helpers built on HttpURLConnection that attach the app's stored session cookie.
 * Each call goes through open for the connection and cookie, and through read to collect the whole
 * body as UTF-8 text. Because they block, they must run off the Android main thread. Failures
 * become an "error" map entry or an empty string instead of exceptions.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.Context;

import com.zalvevia.china_erp.AppVar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 带当前会话 cookie 的 GET / POST 请求
 */
public class Http {

    /**
     * GET 请求
     * @return content: 返回内容, mine: 内容类型; 失败时只有 error
     */
    public static Map<String, String> sendGet(String url, Context context) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            HttpURLConnection conn = open(url, context);
            // getResponseCode sends the request; only 200 counts as success, and any other code is
            // reported under "error".
            if (conn.getResponseCode() == 200) {
                String type = conn.getContentType();
                // Keeps only the media type, so "text/html; charset=UTF-8" becomes "text/html". A
                // missing header defaults to text/html.
                map.put("mine", type == null ? "text/html" : type.split(";")[0].trim());
                map.put("content", read(conn));
            } else {
                map.put("error", "状态码：" + conn.getResponseCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
            map.put("error", "网络错误");
        }
        return map;
    }

    /**
     * GET 请求，params 形如 a=1&b=2
     * @return 返回内容，失败时为 ""
     */
    public static String sendGet(Context context, String url, String params) {
        try {
            // params are appended as given, so they must already be URL-encoded; an empty params
            // still adds "?".
            return read(open(url + "?" + params, context));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * POST 请求，param 为请求体
     * @return 返回内容，失败时为 ""
     */
    public static String sendPost(String url, String param, Context context) {
        try {
            HttpURLConnection conn = open(url, context);
            // The method and doOutput must be set before getOutputStream, which opens the
            // connection.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(param.getBytes("UTF-8"));
            out.close();
            // Reading the input sends the request and waits for the reply; an error status throws
            // IOException here, which gives "".
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static HttpURLConnection open(String url, Context context) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Only the connect timeout is set; reads have no time limit.
        conn.setConnectTimeout(6000);
        // Requires the application object to be an AppVar; otherwise the cast throws
        // ClassCastException.
        String cookies = ((AppVar) context.getApplicationContext()).getCookies();
        // With no stored cookie, the request goes out without one.
        if (cookies != null) {
            conn.setRequestProperty("cookie", cookies);
        }
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        in.close();
        // The whole body is buffered in memory and decoded as UTF-8, whatever charset the server
        // named.
        return out.toString("UTF-8");
    }
}
