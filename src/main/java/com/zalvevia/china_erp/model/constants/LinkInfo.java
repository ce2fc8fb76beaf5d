/*
 * URL templates for server calls, together with the host lists used to fill them. Each template
 * has %s slots that a caller fills with String.format, putting the current Host first. Depending
 * on the template, the second slot takes a server path, a file name or a time value. Host starts
 * empty and must be set before any formatted URL can be used.
 */
package com.zalvevia.china_erp.model.constants;

/**
 * 链接地址
 */
public class LinkInfo {
    /**
     * Has a single slot for the host; getUserInfo fixes the combestbkc path and uses its second
     * slot for a time value.
     */
    public static final String LoginByUser = "http://%s/names.nsf?login";                                       // 网络连接，身份验证
    public static String downLoadNewAppUrl = "http://%s/combestbkc/app/%s";                                     //  文件下载地址
    public static final String getUserInfo = "http://%s/combestbkc/combest_mopcontroller.nsf/CBXsp_getUserMsg.xsp?time=%s";
    public static final String getIMEFriendList = "http://%s/%s/combest_mopcontroller.nsf/CBXsp_getUserList.xsp";   //  获取服务器用户list
    public static String postUserPhotoUrl =  "http://%s/%s/combest_hr.nsf/CBXsp_uploadImg.xsp";                //  上传用户头像的 url
    public static String changePwdUrl =  "http://%s/%s/combest_mopcontroller.nsf/CBXsp_changePassword.xsp"; //  修改密码的 url
    public static String uploadImg =  "http://%s/%s/combest_mopcontroller.nsf/CBXsp_uploadImg.xsp";        //  上传IMG的URL


    /**
     * Three environments with three addresses each, kept as mutable arrays that a host can be
     * picked from.
     */
    public static String[]  HOST_DEMO =
            new String[]{"203.0.113.14","203.0.113.5","203.0.113.165"};   //  Demo环境网络连接的地址
    public static String[] HOST_COMBEST =
            new String[]{"203.0.113.13","203.0.113.4","203.0.113.164"};      //  combest的 正式 地址
    public static String[] HOST_FORMAL =
            new String[]{"203.0.113.10","203.0.113.3","203.0.113.166"};      //  正式环境网络连接的地址



    public static String Host = "";  //  当前使用的 HOST
}
