/*
 * Tests the 我的 tab, MySettingFragment, of HomeActivity. One test checks that the tab shows the
 * signed-in user's name, title, account and photo, and that logout clears the remembered account,
 * the AppVar account and the chat user and starts LoginActivity. The other registers a fresh phone
 * user, picks a gallery picture through the photo dialog and answers the crop request with a
 * bitmap. It then checks that the picture is shown, saved as Base64 in userInfo, and uploaded.
 * registerUser adds users to the shared ErpStubServer, and tearDown removes them after every test.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.BitmapUtils;
import com.zalvevia.china_erp.utils.combest_util.Http;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import erpstub.ErpStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingFragmentTest {

    @Test
    public void myTabShowsTheUserAndLogoutClearsTheRememberedLogin() {
        // Remembering the login first gives logout a stored account to clear.
        TestSupport.rememberLogin("zhangsan", "123456");
        TestSupport.signIn("zhangsan", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View view = openMyTab(home);
        assertTrue(TestSupport.visibleTexts(view).containsAll(Arrays.asList("张三", "销售经理", "zhangsan")));
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.id_TakePhoto)).getDrawable()).getBitmap());

        view.findViewById(R.id.id_loginOut).performClick();
        assertEquals("", home.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).getString("account", ""));
        assertEquals("", AppVar.getInstance().getAccount());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoIsCroppedShownSavedAndUploaded() throws Exception {
        String phone = registerUser("13912340011");
        TestSupport.signIn(phone, phone);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View view = openMyTab(home);
        view.findViewById(R.id.id_TakePhoto).performClick();
        // The dialog's positive button picks the gallery; idling the main looper runs work the
        // click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        byte[] picked = "a picture from the gallery".getBytes("UTF-8");
        Uri uri = Uri.parse("content://media/external/images/media/7"); // its stream tells and reads a part at a time
        // The bytes are split after 9 across two streams, so a single read returns only part and
        // the code must read on to the end.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(picked, 0, 9), new ByteArrayInputStream(picked, 9, picked.length - 9)));
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(uri, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in the data extra.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // assertSame requires the very bitmap object from the crop result to be displayed.
        assertSame(cropped, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.id_TakePhoto)).getDrawable()).getBitmap());
        assertEquals(BitmapUtils.bitmapToBase64(cropped),
                home.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("photo", ""));
        // The server is expected to hold the picked bytes, Base64-encoded without line breaks, not
        // the cropped bitmap.
        String uploaded = "\"photo\":\"" + Base64.encodeToString(picked, Base64.NO_WRAP) + "\"";
        // The upload finishes later, so the test polls the user message endpoint until its content
        // holds that photo field.
        assertTrue(TestSupport.waitUntil(() -> String.valueOf(Http.sendGet("http://" + LinkInfo.Host
                + "/combestbkc/combest_mopcontroller.nsf/CBXsp_getUserMsg.xsp?time=0", home).get("content")).contains(uploaded), 5000));
    }

    /**
     * Clicking tab5 and idling lets the fragment switch run. Only a MySettingFragment that is not
     * hidden counts, and its root view is returned.
     */
    private static View openMyTab(HomeActivity home) {
        home.findViewById(R.id.tab5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySettingFragment && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("the 我的 tab is not shown");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Runs after every test, so users registered here do not reach later tests.
        forgetRegisteredUsers();
    }

    /** Registers a phone user at the server stand-in (account = password = phone), so the seed users stay as they are. */
    public static String registerUser(String phone) throws IOException {
        TestSupport.server();
        HttpURLConnection c = (HttpURLConnection) new URL("http://erp.example/mopcontroller/trainUserRegApp.xsp?cellnum=" + phone).openConnection();
        // Reading and closing the response completes the registration; the body is not checked.
        c.getInputStream().close();
        return phone;
    }

    /** Takes the phone users (139123400xx) tests registered off the shared server stand-in, so later tests meet the seed people only. */
    public static void forgetRegisteredUsers() throws ReflectiveOperationException {
        // users is a private field reached by reflection; each entry keeps its data in a private
        // items map holding shortName.
        Field users = ErpStubServer.class.getDeclaredField("users");
        users.setAccessible(true);
        // Synchronizing on the server instance pairs with any server code that locks the same
        // object while it changes users.
        synchronized (TestSupport.server()) {
            Iterator<?> it = ((List<?>) users.get(TestSupport.server())).iterator();
            while (it.hasNext()) {
                Object user = it.next();
                Field items = user.getClass().getDeclaredField("items");
                items.setAccessible(true);
                // A shortName starting with 139123400 marks a user these tests registered, e.g.
                // 13912340011 above. String.valueOf turns a missing key into "null", which never
                // matches.
                if (String.valueOf(((Map<?, ?>) items.get(user)).get("shortName")).startsWith("139123400")) {
                    it.remove();
                }
            }
        }
    }
}
