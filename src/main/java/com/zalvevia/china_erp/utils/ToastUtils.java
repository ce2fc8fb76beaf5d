/*
 * Shows the given text as a short toast in the given context.
 */
package com.zalvevia.china_erp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showT(Context mContext, String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }
}
