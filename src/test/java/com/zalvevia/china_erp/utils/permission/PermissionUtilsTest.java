/*
 * Checks on a Robolectric activity that each PermissionUtils request method asks the system only
 * for a permission the app lacks, using the caller's request code. It also checks that notiTitle
 * posts a notification whose tap opens this app's system settings page. The shadow activity
 * records the last permission request, and the shadow notification manager keeps posted
 * notifications by id.
 */
package com.zalvevia.china_erp.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void asksOnlyForWhatIsNotGrantedAndNotifies() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Two permissions are granted and two denied, so the first two request calls should ask
        // for nothing and the last two should each ask.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        PermissionUtils.requestPermissions_CAMERA(activity, 1);
        PermissionUtils.requestPermissions_READ_PHONE_STATE(activity, 2);
        // Still null after two calls: a request for a permission the app already holds must not
        // reach requestPermissions at all.
        assertNull(shadow.getLastRequestedPermission());

        PermissionUtils.requestPermissions_WRITE_EXTERNAL_STORAGE(activity, 3);
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);

        // The shadow keeps only the latest request, so this one replaces the request made with
        // code 3.
        PermissionUtils.requestPermissions_ACCESS_FINE_LOCATION(activity, 4);
        assertEquals(4, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadow.getLastRequestedPermission().requestedPermissions);

        PermissionUtils.notiTitle(activity, "请开启定位权限", 7);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The 7 given to notiTitle is the notification id, and it is used here to read the
        // notification back.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("权限信息出现问题", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请开启定位权限", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent settings = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalvevia.china_erp", settings.getDataString());
    }
}
