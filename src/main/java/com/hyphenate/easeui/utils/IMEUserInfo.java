/*
 * Simple holder that keeps a user's avatar bitmap, Chinese display name and avatar string
 * together, filled all at once by the constructor or one field at a time through the setters.
 */
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;

/**
 * @Description 用户信息bean 头像，中文名，头像字符串
 */

public class IMEUserInfo {

    Bitmap bm;
    String cnName;
    String bmStr;

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getBmStr() {
        return bmStr;
    }

    public void setBmStr(String bmStr) {
        this.bmStr = bmStr;
    }

    public IMEUserInfo(Bitmap bm, String cnName, String bmStr) {
        this.bm = bm;
        this.cnName = cnName;
        this.bmStr = bmStr;
    }
}
