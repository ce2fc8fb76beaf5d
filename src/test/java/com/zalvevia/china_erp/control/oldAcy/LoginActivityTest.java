/*
 * Drives LoginActivity through its form and checks the login flow end to end against the test
 * server. Each test fills the account, password and remember box, clicks login, then follows the
 * activities, dialogs and toasts that result. The main test also checks the app's user fields, the
 * IM login, the saved credentials, the contact files, and the per-contact preferences that
 * SaveUserInfoServer writes. Most results arrive on other threads, so the checks poll through
 * TestSupport.waitUntil, and the activity that follows is read through nextStarted.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.model.pojo.SaveUserInfoServer;
import com.zalvevia.china_erp.utils.CheckBestNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * IM user name of the contact 李四. It is expected both in the contact file and as the key that
     * SaveUserInfoServer saves into its preferences.
     */
    private static final String LISI_IM = "f69a9e7fe953cf59a51748fb03abeb4b";
    private Application app;
    private LoginActivity login;

    @Before
    public void setUp() {
        // Points the app at the shared test server and returns the application. Every preference
        // read below comes from that application.
        app = TestSupport.pointAppAtServer();
        // Clears the best-network flag before the activity is built. ServerAddressTest.waitForHost
        // treats a false value as meaning no probe is running.
        CheckBestNetwork.chekeBestNetWorkState = false;
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before submit touches them.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void rightPasswordReachesHomeWithProfileFriendsAndRememberedLogin() throws Exception {
        submit("zhangsan", "123456", true);
        // Waits up to ten seconds for the next started activity, skipping any permission screen.
        // The expected result is the home screen.
        assertEquals(HomeActivity.class.getName(), nextStarted(10000));
        AppVar appVar = (AppVar) app;
        assertEquals("张三", appVar.getUserName());
        assertEquals("demo", appVar.getOu());
        assertEquals("销售经理", appVar.getUserJob());
        // The EM login uses the lower-case form of the unid that HttpUtilsTest looks up for 张三.
        assertEquals("90631f913aaf96a22fcfbee38920c324", EMClient.getInstance().getCurrentUser());
        assertEquals("zhangsan", prefs("baseUserInfo").getString("account", ""));
        assertEquals("123456", prefs("baseUserInfo").getString("password", ""));

        // The contact file is written after the home screen starts, so its existence is polled
        // before the file is read.
        File names = new File(app.getFilesDir(), "ZHYJ_ERP_IM.txt");
        assertTrue(TestSupport.waitUntil(names::exists, 5000));
        // Each IM name in the file ends with a comma, so the check includes the separator.
        assertTrue(new String(Files.readAllBytes(names.toPath()), "UTF-8").contains(LISI_IM + ","));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "ZHYJ_ERP_IM_NAME.txt").toPath()), "UTF-8")
                .contains("李四,"));
        // The login asks for SaveUserInfoServer to start, but Robolectric only records that
        // request. The test therefore builds and creates the service itself from the same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SaveUserInfoServer.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SaveUserInfoServer.class, service).create(); // saves on its own thread
        // The service saves on its own thread, so the test polls the preference until the entry
        // for 李四 appears.
        assertTrue(TestSupport.waitUntil(() -> prefs("IMEUserInfo").contains(LISI_IM), 5000));
        assertEquals("李四", prefs("IMEUserName").getString(LISI_IM, ""));
        assertTrue(prefs("IMEUserInfo").getString(LISI_IM, "").startsWith("iVBOR"));
    }

    @Test
    public void untickedRememberClearsTheSavedLogin() {
        // Stores credentials beforehand so the test can show that an unticked box removes them
        // rather than merely not writing them.
        TestSupport.rememberLogin("zhangsan", "123456");
        submit("zhangsan", "123456", false);
        assertEquals(HomeActivity.class.getName(), nextStarted(10000));
        // Both keys read back as the default "", meaning they were cleared or removed.
        assertEquals("", prefs("baseUserInfo").getString("account", ""));
        assertEquals("", prefs("baseUserInfo").getString("password", ""));
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothingWrongPasswordShowsServerMessage() {
        // An empty password is caught before any request is sent, and the error is set on the
        // password field.
        submit("zhangsan", "", true);
        assertEquals("密码不能为空!", ((EditText) login.findViewById(R.id.id_Password)).getError().toString());
        submit("", "123456", true);
        assertEquals("用户名不能为空", ((EditText) login.findViewById(R.id.id_Account)).getError().toString());
        // The condition is never true, so this call simply waits 500 ms to give any stray
        // asynchronous response time to appear.
        TestSupport.waitUntil(() -> false, 500);
        // The most recently created alert dialog must not be showing, which confirms that neither
        // empty submit reached the server.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        submit("zhangsan", "wrong", true);
        // A rejected login shows an alert titled 错误信息. The test polls for that title for up to ten
        // seconds.
        assertTrue(TestSupport.waitUntil(() -> "错误信息".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
        // The server message is also shown as a toast.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // After a failed login, no activity is started within 200 ms.
        assertNull(nextStarted(200));
    }

    /**
     * Sets both text fields and the remember box, then clicks login. The click runs field
     * validation synchronously on the test thread.
     */
    private void submit(String account, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.id_Account)).setText(account);
        ((EditText) login.findViewById(R.id.id_Password)).setText(password);
        ((CheckBox) login.findViewById(R.id.id_RmbPwd)).setChecked(remember);
        login.findViewById(R.id.id_login).performClick();
    }

    /**
     * Opens a named private preference file of the app under test.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Class name of the next activity the app starts, skipping the permission screen; null on timeout. */
    static String nextStarted(long timeoutMs) {
        // One-slot array, so the lambda can record the name while the variable stays effectively
        // final.
        String[] name = new String[1];
        TestSupport.waitUntil(() -> {
            // Each call takes one intent off the started-activity queue. Intents for
            // PermissionActivity are consumed and dropped, and polling continues until another
            // activity appears or the timeout ends.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && !intent.getComponent().getClassName().contains("PermissionActivity")) {
                name[0] = intent.getComponent().getClassName();
            }
            return name[0] != null;
        }, timeoutMs);
        return name[0];
    }
}
