/*
 * Each request method checks one runtime permission against the given Activity and, only when it
 * is not granted, asks the system for it under the caller's request code. The user's answer comes
 * back later in the Activity's onRequestPermissionsResult, matched by that code, so each
 * permission needs its own code. None of these methods returns a value or shows a rationale first.
 * notiTitle posts a vibrating, auto-cancelling notification whose tap opens this app's system
 * details page, built by getSettingsPendingIntent, where the user can grant permissions by hand.
 */
package com.zalvevia.china_erp.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import com.zalvevia.china_erp.R;

/**
 * All members are static and keep no fields, so callers can use them from any Activity in any
 * order.
 */
public class PermissionUtils {
    /**
     * 获取手机 权限
     * @param mActivity
     * @param requestPrmsCode 权限码 不可重复
     */
    public static void requestPermissions_READ_PHONE_STATE(Activity mActivity, int requestPrmsCode) {
        //参数一：上下文；参数二：需要检测的权限；返回值：权限的状态 已允许,已拒绝。
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_PHONE_STATE);
        //未获得权限时发起请求
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()
            // 返回为true
            // 参数二：权限的数组；参数三：请求码
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                    .READ_PHONE_STATE }, requestPrmsCode);
        }
    }
    /**
     * 获取写 系统值
     * @param mActivity
     * @param requestPrmsCode 权限码 不可重复
     */
    public static void requestPermissions_WRITE_SECURE_SETTINGS(Activity mActivity, int requestPrmsCode) {
        //参数一：上下文；参数二：需要检测的权限；返回值：权限的状态 已允许,已拒绝。
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_SECURE_SETTINGS);
        //未获得权限时发起请求
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()
            // 返回为true
            // 参数二：权限的数组；参数三：请求码
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                    .WRITE_SECURE_SETTINGS}, requestPrmsCode);
        }
    }

    /**
     * 写 apn信息
     * @param mActivity
     * @param requestPrmsCode 权限码 不可重复
     */
    public static void requestPermissions_WRITE_APN_SETTINGS(Activity mActivity, int requestPrmsCode) {
        //参数一：上下文；参数二：需要检测的权限；返回值：权限的状态 已允许,已拒绝。
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_APN_SETTINGS);
        //未获得权限时发起请求
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()
            // 返回为true
            // 参数二：权限的数组；参数三：请求码
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                    .WRITE_APN_SETTINGS}, requestPrmsCode);
        }
    }

    /**
     * 位置信息
     * @param mActivity
     * @param requestPrmsCode 权限码 不可重复
     */
    public static void requestPermissions_ACCESS_FINE_LOCATION(Activity mActivity, int requestPrmsCode) {
        // checkSelfPermission answers only PERMISSION_GRANTED or PERMISSION_DENIED for the running
        // app, and a permission not declared in the manifest also reads as denied.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // When the permission is already granted the method returns quietly, so the caller cannot
        // tell from here whether a dialog will appear.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: the method returns at once, and the grant or denial
            // arrives later in the Activity callback tagged with requestPrmsCode.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestPrmsCode);
        }
    }

    /**
     * 相机信息
     * @param mActivity
     * @param requestPrmsCode 权限码 不可重复
     */
    public static void requestPermissions_CAMERA(Activity mActivity, int requestPrmsCode) {
        //参数一：上下文；参数二：需要检测的权限(此处是拍照权限)；返回值：权限的状态 已允许,已拒绝。
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA );
        //做拍照前的逻辑判断，有权限的话就可以拍照了
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()
            // 返回为true
            // 参数二：权限的数组；参数三：请求码
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, requestPrmsCode);
        }
    }

    /**
     * 存储信息
     * @param mActivity
     * @param requestPrmsCode 权限码 不可重复
     */
    public static void requestPermissions_WRITE_EXTERNAL_STORAGE(Activity mActivity, int requestPrmsCode) {
        //参数一：上下文；参数二：需要检测的权限；返回值：权限的状态 已允许,已拒绝。
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //未获得权限时发起请求
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()
            // 返回为true
            // 参数二：权限的数组；参数三：请求码
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestPrmsCode);
        }
    }


    /**
     *  消息提示框
     *
     * @param context  上下问
     * @param errorMsg 消息内容
     * @param notifId  消息id
     */
    public static void notiTitle(Context context, String errorMsg, int notifId) {
        // NOTIFICATION_SERVICE is the static Context constant reached through the instance, and
        // the returned system service is cast to NotificationManager.
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle("权限信息出现问题")  //消息栏的第一行文字
                .setContentText(errorMsg) //消息栏的第二行文字
                .setContentIntent(getSettingsPendingIntent(context))
                .setTicker("权限出现问题") //状态栏的提示文字
                .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE)//使用用户默认的振动效果 // requires VIBRATE permission
                .setSmallIcon(R.mipmap.logo_top);//设置通知小ICON
        // Posting with a notifId already on screen replaces that notification instead of adding a
        // second one, so reusing an id shows only the latest errorMsg.
        manager.notify(notifId, builder.build());
    }

    /**
     * Builds the tap target for notiTitle.
     */
    private static PendingIntent getSettingsPendingIntent(Context context) {
        // The URI takes the form package: followed by the running app's own package name, so the
        // settings screen opens for this app and no other.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        // ACTION_APPLICATION_DETAILS_SETTINGS with that URI opens the system page for one app,
        // where its permissions can be switched on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call match the same PendingIntent,
        // which is updated rather than duplicated, so all notiTitle notifications share one tap
        // target.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
