package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.fragment.MySettingFragmentTest;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySetActivityTest {

    @Test
    public void reportTabOpensItShowingTheUserAndLogoutClearsTheRememberedLogin() {
        TestSupport.rememberLogin("lisi", "123456");
        TestSupport.signIn("lisi", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.me_title).performClick();
        MySetActivity set = TestSupport.waitForActivity(MySetActivity.class, 1000);
        assertEquals(Arrays.asList("李四", "生产主管", "lisi"), Arrays.asList(text(set, R.id.id_userName),
                text(set, R.id.id_userJob), text(set, R.id.id_userAccount)));

        set.findViewById(R.id.id_loginOut).performClick();
        assertEquals("", set.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).getString("account", ""));
        assertTrue(home.isFinishing() && set.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoIsCroppedShownSavedAndUploaded() throws Exception {
        String phone = MySettingFragmentTest.registerUser("13912340013");
        TestSupport.signIn(phone, phone);
        MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
        set.findViewById(R.id.id_TakePhoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult gallery = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        byte[] picked = "another gallery picture".getBytes("UTF-8");
        File file = new File(set.getCacheDir(), "picked.jpg");
        Files.write(file.toPath(), picked);
        shadowOf(set).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertSame(cropped, ((BitmapDrawable) ((ImageView) set.findViewById(R.id.id_TakePhoto)).getDrawable()).getBitmap());
        assertTrue(set.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("photo", "").length() > 0);
        Application app = set.getApplication();
        String uploaded = Base64.encodeToString(picked, Base64.NO_WRAP);
        assertTrue(TestSupport.waitUntil(() -> uploaded.equals(MySettingFragmentTest.serverPhoto(app)), 5000));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
