/*
 * Small helpers: a fade-in animation, a mainland mobile-number check, SMS sending through an HTTP
 * gateway, time formatting, an empty-string test and an array-to-list copy. Only sendToSms does
 * network work. It is asynchronous and reports back through the OnHttpResult the caller passes.
 */
package com.zalvevia.china_erp.utils;

import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zalvevia.china_erp.model.pojo.OnHttpResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Utils {

    private static final String URL_SendSms = "http://erp.example/sms/send.xsp";   //  短信网关

    /**
     * 显示 View 时的渐显动画
     */
    public static Animation getAnim() {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        // Fades from fully transparent to opaque over half a second.
        anim.setDuration(500);
        return anim;
    }

    /**
     * 是否为 11 位大陆手机号
     */
    public static boolean chekeIsPhone(String phone) {
        // Requires a leading 1, then a second digit from 3 to 9, then nine more digits.
        // "13812345678" passes, while "12812345678" and any 12-digit string fail. A null phone
        // throws.
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 通过短信网关发送短信，网关返回 "提交成功" 时为发送成功
     */
    public static void sendToSms(String phone, String text, final OnHttpResult onHttpResult) {
        httpUtils_.sendHttpRequest(URL_SendSms, "get", new String[]{"mobile", "content"}, new String[]{phone, text}, new OnHttpResult() {
            @Override
            public void onSuccessful(Object result) {
                // Only the exact reply "提交成功" (submission succeeded) counts as success. Any other
                // reply, including null, is passed on as a failure message.
                if ("提交成功".equals(result)) {
                    onHttpResult.onSuccessful(result);
                } else {
                    onHttpResult.onFailure(String.valueOf(result));
                }
            }

            @Override
            public void onFailure(String result) {
                onHttpResult.onFailure(result);
            }
        });
    }

    /**
     * 按格式返回当前时间
     */
    public static String getTimeByReg(String pattern) {
        // Formats with the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static boolean isNull(String s) {
        return TextUtils.isEmpty(s);
    }

    public static ArrayList<String> addToList(String[] array) {
        // Copied into a new ArrayList because Arrays.asList returns a fixed-size view that cannot
        // grow.
        return new ArrayList<String>(Arrays.asList(array));
    }

    /**
     * 10位时间戳(秒)转日期
     */
    public static String LongToDate(long time) {
        // Multiplied by 1000 because Date takes milliseconds; for example, time 60 is one minute
        // after the epoch, shown in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));
    }
}
