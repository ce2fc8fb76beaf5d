/*
 * Converts bitmaps to and from Base64 text and scales them. Decoding is delegated to EaseUI's
 * helper, while encoding writes a full-quality JPEG.
 */
package com.zalvevia.china_erp.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import com.hyphenate.easeui.utils.EaseUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static Bitmap base64ToBitmap(String base64) {
        return EaseUtils.base64ToBitmap(base64);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, but JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 按比例缩放图片，返回缩放后的副本
     */
    public static Bitmap compressImage(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // filter true smooths the scaled image; a scale of 0.5 turns an 800×600 bitmap into
        // 400×300.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
