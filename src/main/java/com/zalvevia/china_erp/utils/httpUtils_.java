/*
 * Holds the app's network helpers. sendLoginHttp posts a body on the calling thread and reports
 * through OnHttpResult: a 302 carrying a cookie counts as success, and its cookie and the body
 * fetched from the redirect target are stored on the AppVar application object; every other status
 * or exception is reported as a message. loginEMClient signs the AppVar's chat user into the chat
 * SDK, sendHttpRequest wraps an xUtils GET or POST built from parallel key and value arrays, and
 * getWebInputStream opens a GET and hands back the raw response stream.
 */
package com.zalvevia.china_erp.utils;

import android.content.Context;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class httpUtils_ {

    /**
     * Blocks until the reply arrives, so call it off the main thread; param is written unchanged
     * as the request body.
     */
    public static void sendLoginHttp(Context context, String Url, String param, OnHttpResult onResult) {

        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL postUrl = new URL(Url);
            HttpURLConnection conn = (HttpURLConnection) postUrl
                    .openConnection();
            // 设置连接超时时间
            conn.setConnectTimeout(6000);
            // 设置是否允许重定向  
            conn.setInstanceFollowRedirects(false);
            // 获取的文件类型  
            conn.setRequestProperty("accept", "*/*");
            // 保持长连接  
            conn.setRequestProperty("connection", "Keep-Alive");
            // 设置客户端标识  
            conn.setRequestProperty("user-agent", "combest");
            // 是否允许输出（发送 POST 请求必须设置为 true）  
            conn.setDoOutput(true);
            // 是否允许输入  
            conn.setDoInput(true);
            // 发送请求参数
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            // 发送完整的HTTP请求不会立即发送。      
            // 除非调用flush()方法刷新输出流，或者输出流关闭   
            out.flush();
            // getResponseCode sends the request and waits for the status line; because redirects
            // are off, a 302 is seen here instead of being followed.
            L.d("登录状态码：" + conn.getResponseCode());
            // Gives this thread a Looper before the callbacks run; on a thread that already has
            // one, prepare throws, and the catch below reports "网络错误".
            Looper.prepare();
            switch (conn.getResponseCode()) {
                case 200:
                    // 200 表示登录失败，错误信息在 [combest]...[/combest] 之间
                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    // 9 is the length of "[combest]", so i points just past it: for
                    // "ab[combest]bad pw[/combest]", i is 11 and err is "bad pw". The lines were
                    // joined without their line breaks.
                    int i = result.indexOf("[combest]") + 9;
                    // If the closing marker is missing, indexOf gives -1 and substring throws,
                    // which ends in the generic network error from the catch.
                    String err = result.substring(i, result.indexOf("[/combest]"));
                    L.d("返回参数：\n" + result);
                    L.d("error : " + err);
                    if (err.equals("")) {
                        err = "网络错误";
                    }
                    onResult.onFailure(err);
                    break;
                case 302:
                    String setCookieHeader = conn.getHeaderField("Set-Cookie");
                    // Keeps only the first name=value pair: "SID=abc; Path=/" gives "SID=abc". A
                    // reply without Set-Cookie makes this line throw and ends in the catch.
                    String cookies = setCookieHeader.split(";")[0];
                    if (cookies.equals("")) {
                        result = "网络错误";
                        onResult.onFailure(result);
                        break;
                    }

                    AppVar appvar = (AppVar) (context.getApplicationContext());
                    //  获取Server
                    String location = conn.getHeaderField("Location");
                    L.d("获取Server地址: " + location);
                    HttpURLConnection connserver = (HttpURLConnection) new URL(location).openConnection();
                    connserver.setRequestMethod("GET");
                    connserver.addRequestProperty("Accept-Charset", "UTF-8;");
                    connserver.setRequestProperty("cookie", cookies);
                    connserver.connect();
                    L.d("获取Server状态码：   " + connserver.getResponseCode());
                    // Any other status leaves the stored server value unchanged, yet the cookie is
                    // still saved and success is reported below.
                    if (connserver.getResponseCode() == 200) {
                        String content = "";
                        InputStream serverin = connserver.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(serverin, "utf-8"));
                        String serverline;
                        while ((serverline = reader.readLine()) != null) {
                            content += serverline;
                        }
                        L.d("Server： " + content);
                        appvar.setServer(content);
                    }

                    appvar.setCookies(cookies);
                    // The callback receives the AppVar itself, now holding the cookie.
                    onResult.onSuccessful(appvar);
                    break;
                case 404:
                    result = "连接地址错误";
                    onResult.onFailure(result);
                    break;
                case 403:
                    result = "您没有权限访问";
                    onResult.onFailure(result);
                    break;
                case 500:
                    result = "服务器故障";
                    onResult.onFailure(result);
                    break;
                // Covers every status not listed above, including other redirect codes, since
                // redirects are not followed.
                default:
                    result = "网络错误";
                    onResult.onFailure(result);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.d("请求出现异常 : " + e.getMessage());
            result = "网络错误";
            onResult.onFailure(result);
        }
        // 使用finally块来关闭输出流、输入流  
        finally {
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
     * 登陆 环信聊天服务器
     */
    public static void loginEMClient(AppVar appVar) {

        // The chat user name is lowercased before login; the password is used as stored.
        String EMuserName = appVar.getImUserName().toLowerCase();
        String EMpassword = appVar.getImPassWord();
        try {
            // login reports through the callback; only the success path does further work, and
            // errors are only logged.
            EMClient.getInstance().login(EMuserName, EMpassword, new EMCallBack() {

                @Override
                public void onSuccess() {
                    //加载群组内容
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    L.d("环信登录成功");
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    L.d("环信登陆失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起 post 或 get 请求
     *
     * @param Url         请求   路径+方法名
     * @param requestType post  或   get
     * @param keys        参数  key
     * @param values      参数   value
     * @param onHttpResult
     */
    public static void sendHttpRequest(String Url, String requestType, String[] keys, String[] values, final OnHttpResult onHttpResult) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // keys and values are parallel arrays, so values needs at least keys.length entries.
        // requestType must be non-null and exactly "post" or "get"; any other text, such as
        // "POST", adds no parameters.
        switch (requestType) {
            case "post":
                for (int i = 0; i < keys.length; i++) {
                    params.addBodyParameter(keys[i], values[i]);
                }
                break;
            case "get":
                for (int i = 0; i < keys.length; i++) {
                    params.addQueryStringParameter(keys[i], values[i]);
                }
                break;
        }

        // Everything except "post" is sent as GET, so "POST" goes out as a GET with no parameters.
        HttpRequest.HttpMethod type = requestType.equals("post") ? HttpRequest.HttpMethod.POST : HttpRequest.HttpMethod.GET;

        // The callback receives the body converted to a String, or the library's failure message
        // s.
        http.send(type, Url, params, new RequestCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // 请求返回值为 String 类型
                String result = responseInfo.result.toString();

                onHttpResult.onSuccessful(result);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // 连接失败，或 连接错误
                onHttpResult.onFailure(s);
                e.printStackTrace();
            }
        });

    }

    /**
     * 根据URL请求网络图片数据 ,返回InputSteam 类型
     *
     * @return InputStream
     */
    public static InputStream getWebInputStream(String netPath) {
        //根据url路径返回网络图片信息
        try {
            // Blocks the calling thread; returns the open response stream on status 200, which the
            // caller must close, and null for any other status or an exception.
            URL url = new URL(netPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
