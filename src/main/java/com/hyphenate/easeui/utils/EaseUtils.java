/*
 * Two static helpers: one formats a millisecond timestamp as a Chinese month-day-time label, and
 * the other decodes a Base64 string into a Bitmap.
 */
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.SimpleDateFormat;

public class EaseUtils {

    /**
     * 传递一个时间戳，传递回一个日期
     * @param time 单位毫秒
     * @return
     */
    public static String getData(long time) {
        // Each part is formatted on its own in the default time zone; parseInt drops leading zeros
        // from month, day and hour but not minutes, so March 5 at 09:07 becomes "3月5日  9:07".
        String MM = new SimpleDateFormat("MM").format(time);
        String dd = new SimpleDateFormat("dd").format(time);
        String HH = new SimpleDateFormat("HH").format(time);
        String mm = new SimpleDateFormat("mm").format(time);

        return Integer.parseInt(MM) + "月" + Integer.parseInt(dd) + "日" + "  " + Integer.parseInt(HH) + ":" + mm;
    }

    public static Bitmap base64ToBitmap(String iconBase64) {
        byte[] imageByte = Base64.decode(iconBase64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
    }


}
