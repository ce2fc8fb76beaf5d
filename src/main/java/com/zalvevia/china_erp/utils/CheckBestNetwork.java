/*
 * Measures, on a background thread, how long each given host takes to answer an HTTP request, and
 * saves the host with the lowest measured time as LinkInfo.Host and under "HOST" in the "urlInfo"
 * preferences. The constructor starts the check at once, and the static flag reads true while the
 * loop runs.
 */
package com.zalvevia.china_erp.utils;

import android.content.Context;

import com.zalvevia.china_erp.model.constants.LinkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class CheckBestNetwork {

    public static boolean chekeBestNetWorkState = false;
    int bestUrlIndex = 0;
    String[] ipAarray;
    long[] times;
    Context mContext;

    public CheckBestNetwork(String[] ipArray, Context context) {
        ipAarray = ipArray;
        times = new long[ipAarray.length];
        mContext = context;
        ToastUtils.showT(context, "开始检测最优网络");
        // runnable is declared below, but as a field initializer it is set before this constructor
        // body runs, so it is not null here.
        new Thread(runnable).start();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            chekeBestNetWorkState = true;
            for (int i = 0; i < ipAarray.length; i++) {

                try {
                    long startTime = System.currentTimeMillis();
                    URL url = new URL("http://" + ipAarray[i]);
                    URLConnection con = url.openConnection();
                    con.setConnectTimeout(1500);
                    con.setReadTimeout(1500);
                    con.connect();
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    long endTime = System.currentTimeMillis();
                    // The time covers connecting and waiting for the response headers; the body is
                    // never read.
                    times[i] = (endTime - startTime);
                    in.close();

                } catch (IOException e) {
                    // a failed host gets a huge time so it is never chosen
                    times[i] = System.currentTimeMillis();
                    e.printStackTrace();
                } finally {
                    // bestUrlIndex starts at 0, so host 0 first compares with itself; for times
                    // 300, failure, 120 the index ends at 2.
                    if (times[i] < times[bestUrlIndex]) {
                        bestUrlIndex = i;
                    }
                }

            }
            chekeBestNetWorkState = false;
            LinkInfo.Host = ipAarray[bestUrlIndex];
            L.d("最佳网络监测完毕:  " + ipAarray[bestUrlIndex]);
            mContext.getSharedPreferences("urlInfo", mContext.MODE_PRIVATE).edit().putString("HOST", LinkInfo.Host).commit();
        }
    };
}
