/*
 * Uploads one file's bytes to a server URL on a background thread, as an AsyncTask whose result is
 * true on success. Each constructor reads the whole source into a byte array up front, so the file
 * or stream is consumed and closed before execute is called. sendPost posts the bytes with the
 * session cookie from AppVar. When the response carries the [combest] marker, it logs in again
 * with the stored account and password and retries once.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvevia.china_erp.AppVar;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class FileUpload extends AsyncTask<Void,Void,Boolean> {

    private String serUrl;
    private String fileName;
    /**
     * Set only by the stream, File and path constructors; once getBytes has run, this stream is
     * already closed.
     */
    private InputStream in;
    private AppVar appVar;
    private Context context;
    private byte[] bytes;//要上传的byte数据

    public FileUpload(Context context, String url, byte[] bytes, String fileName) {
        this.serUrl = url;
        this.fileName = fileName;
        this.context = context;
        appVar = getAppVar(context);
        this.bytes = bytes;
    }

    public FileUpload(Context context, String url, InputStream in,
                      String fileName) {
        this.serUrl = url;
        this.in = in;
        this.fileName=fileName;
        this.context = context;
        appVar = getAppVar(context);
        // getBytes closes the caller's stream, so the stream cannot be read again after
        // construction.
        this.bytes = getBytes(in);


    }

    public FileUpload(Context context, String url, File file) {
        this.serUrl=url;
        this.context = context;
        appVar = getAppVar(context);
        try {
            in = new FileInputStream(file);
            fileName=file.getName();
            bytes = getBytes(in);
        } catch (FileNotFoundException e) {
            // When the file cannot be opened, bytes stays null and sendPost later returns false
            // without making a request.
            e.printStackTrace();
        }
    }

    public FileUpload(Context context, String url, String path) {
        this.serUrl=url;
        this.context = context;
        appVar = getAppVar(context);
        try {
            File file = new File(path);
            fileName=file.getName();
            in = new FileInputStream(file);
            bytes = getBytes(in);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将InputStream 转换成byte数组
     * @param in InputStream
     * @return byte []
     */
    public static byte[] getBytes(InputStream in) {
        // Starts empty so that an IOException returns a zero-length array rather than null; any
        // bytes read before the failure are discarded.
        byte[] bytes = new byte[0];
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1; e.g. a 10,000-byte stream is read
            // as 4096, 4096 and 1808 bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    private AppVar getAppVar(Context context) {
        return (AppVar) context.getApplicationContext();
    }

    /**
     * 向指定URL发送字节流
     * @param reconnect 会话失效时是否重新登录并重发一次
     * @return 上传成功返回 true；文件未能打开、网络出错或重新登录后仍被拒绝时返回 false
     */
    private boolean sendPost(boolean reconnect)  {
        if (bytes == null) {//文件未能打开
            return false;
        }
        try {
            URL url = new URL(serUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The file name travels in a custom FileName header, and the raw bytes make up the
            // whole body.
            connection.addRequestProperty("FileName", fileName);
            connection.setRequestProperty("content-type", "text/html");
            // The cookie stored by Base.login identifies the session.
            connection.setRequestProperty("cookie",appVar.getCookies());
            BufferedOutputStream out=new BufferedOutputStream(connection.getOutputStream());//得到输出流

            out.write(bytes);
            out.flush();

            DataInputStream din=new DataInputStream(connection.getInputStream());
            byte[] s=new byte[din.available()];
            String line = "";
            String result = "";
            while((line=din.readLine())!=null) {
                result += line;
            }
            // Base.login reads its messages from between the same marker, so a response containing
            // it is treated as a rejected session.
            if(result.indexOf("[combest]")!=-1){
               // The result of Base.login is not checked. The retry passes false, so at most two
               // requests are made, and a second rejection returns false.
               if(reconnect){
                    Base.login(context,appVar.getAccount(),appVar.getPassword());
                    return sendPost(false);
                }
                return false;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the main thread and allows one re-login on the first attempt.
        return sendPost(true);
    }

}
