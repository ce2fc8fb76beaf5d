/*
 * Tests the home screen's tabs per account, its handling of network changes across recreation,
 * logout from the settings screen and the in-app update flow. shownFragment drains the main looper
 * and requires exactly one visible fragment in the content container, so tab clicks are checked by
 * which fragment class is on show. The update test changes the server's published version and
 * restores it by reflection in a finally block.
 */
package com.zalvevia.china_erp.control.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.control.home.fragment.EaseChatFragment;
import com.zalvevia.china_erp.control.home.fragment.MySettingFragment;
import com.zalvevia.china_erp.control.home.fragment.ReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpstub.ErpStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Parallel arrays: TABS[i] is the clickable tab and TAB_TEXTS[i] its label, for i from 0 to 4.
     */
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};
    private static final int[] TAB_TEXTS = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};

    @Test
    public void standardUserSeesItsTabsAndATabShowsOnlyItsFragment() {
        TestSupport.signIn("zhangsan", "123456");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        // This account gets five tabs; the first shows the chat fragment at start, and index 4
        // holds MySettingFragment.
        assertEquals(Arrays.asList("消息", "快捷", "通讯录", "工作", "我的"), tabTexts(home));
        assertEquals(EaseChatFragment.class, shownFragment(home));
        home.findViewById(TABS[4]).performClick();
        assertEquals(MySettingFragment.class, shownFragment(home));

        // a Wi-Fi-only tablet has no mobile network
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile info is null while Wi-Fi is present and active; the broadcast then makes the
        // activity's receiver toast the Wi-Fi state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前为网络状态为Wi-Fi", ShadowToast.getTextOfLatestToast());
        c.recreate(); // rotated: the restored tab fragments serve again, the old network receiver goes
        assertEquals(EaseChatFragment.class, shownFragment(c.get()));
        // Exactly five fragments after recreation: the restored ones were reused, not added again.
        assertEquals(5, c.get().getSupportFragmentManager().getFragments().size());
        // Only one receiver for the connectivity action remains, so the destroyed instance
        // unregistered its own.
        assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }

    @Test
    public void porcelainUserSeesTheReportTabWhoseMeTitleOpensMySetWithLogout() {
        TestSupport.rememberLogin("lisi", "123456");
        TestSupport.signIn("lisi", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This account has a different tab set, with the report tab at index 1 and no settings
        // tab; settings are reached through me_title instead.
        assertEquals(Arrays.asList("消息", "报表", "快捷", "通讯录", "工作"), tabTexts(home));
        home.findViewById(TABS[1]).performClick();
        assertEquals(ReportFragment.class, shownFragment(home));

        home.findViewById(R.id.me_title).performClick();
        MySetActivity set = TestSupport.waitForActivity(MySetActivity.class, 1000);
        // The settings screen's visible texts include the user's name, job title and account.
        assertTrue(TestSupport.visibleTexts(set.getWindow().getDecorView()).containsAll(Arrays.asList("李四", "生产主管", "lisi")));
        set.findViewById(R.id.id_loginOut).performClick();
        // Logout clears the stored account, finishes both screens and starts the login screen.
        assertEquals("", set.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).getString("account", ""));
        assertTrue(home.isFinishing() && set.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.signIn("zhangsan", "123456");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The condition is never true, so this simply waits a full second for the version check
        // before asserting that no dialog appeared.
        TestSupport.waitUntil(() -> false, 1000);
        assertFalse("same version: no update dialog", updateDialogShown());

        byte[] apk = "new china_erp apk".getBytes("UTF-8");
        // Publishes version 2 with these bytes, so the next start of the home screen finds a newer
        // version.
        TestSupport.server().publishApp(2, "china_erp.apk", apk);
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "示例应用.apk");
            // A directory at the download path makes the first download fail to write; it is
            // deleted after each round so that the second round succeeds.
            assertTrue(dir.mkdir()); // first the APK cannot be written: the progress dialog goes
            // Two rounds: at i = 0 the failed download must close the progress dialog, while at i
            // = 1 the || skips that wait and the install intent is awaited below. The negative
            // button is the one that starts the download.
            for (int i = 0; i < 2; i++) {
                Robolectric.buildActivity(HomeActivity.class).setup();
                assertTrue(TestSupport.waitUntil(this::updateDialogShown, 5000));
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                assertTrue(i > 0 || TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
                dir.delete();
            }
            Intent[] install = new Intent[1];
            // Drains started activities until an ACTION_VIEW one appears; the one-element array
            // lets the lambda store it.
            assertTrue(TestSupport.waitUntil(() -> {
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
                return install[0] != null;
            }, 5000));
            // The install intent carries the APK MIME type and a file in the external storage root
            // that holds exactly the published bytes.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            File file = new File(install[0].getData().getPath());
            assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            Field version = ErpStubServer.class.getDeclaredField("appVersion");  // later tests expect the seed version
            version.setAccessible(true);
            version.set(TestSupport.server(), "1.0");
        }
    }

    private boolean updateDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must exist, be showing and carry the update title; String.valueOf keeps a
        // null title from throwing.
        return dialog != null && dialog.isShowing() && "是否要更新".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    private static List<String> tabTexts(HomeActivity home) {
        List<String> texts = new ArrayList<>();
        for (int id : TAB_TEXTS) {
            texts.add(((TextView) home.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The class of the one tab fragment on show; fails when none or more are shown. */
    private static Class<?> shownFragment(HomeActivity home) {
        // Idling first lets pending fragment transactions run.
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only fragments in R.id.content count; fragments in other containers are ignored.
            if (f.getId() == R.id.content && !f.isHidden()) {
                shown.add(f.getClass());
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
