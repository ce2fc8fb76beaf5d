/*
 * Runs the LogoActivity splash screen against the test server under four start conditions. Without
 * saved credentials it opens login. With good saved credentials it signs in and opens home. With
 * refused credentials it shows the server error and then login. On a first run with no host set,
 * it stores the default address list and probes for a HOST.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutRememberedLoginSplashOpensLogin() {
        TestSupport.pointAppAtServer();
        Robolectric.buildActivity(LogoActivity.class).setup();
        // Waits up to ten seconds for the splash to hand over to LoginActivity.
        assertNotNull(TestSupport.waitForActivity(LoginActivity.class, 10000));
    }

    @Test
    public void rememberedLoginSignsInAndOpensHome() {
        TestSupport.pointAppAtServer();
        // With saved credentials, the splash signs in by itself instead of showing the login form.
        TestSupport.rememberLogin("zhangsan", "123456");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), LoginActivityTest.nextStarted(10000));
        AppVar app = AppVar.getInstance();
        assertEquals("张三", app.getUserName());
        assertEquals("demo", app.getOu());
        // The IM login uses the IM user name stored on the app.
        assertEquals(app.getImUserName(), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void refusedRememberedLoginShowsErrorThenLogin() {
        TestSupport.pointAppAtServer();
        // Saves a password the server rejects.
        TestSupport.rememberLogin("zhangsan", "wrong");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertTrue(TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
        // While the error dialog is showing, no activity has been started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Only dismissing the dialog with its negative button leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), LoginActivityTest.nextStarted(1000));
    }

    @Test
    public void firstRunStoresIpListAndProbesBestHost() {
        // Starts the test server without pointing the app at it. Clearing LinkInfo.Host makes this
        // run look like a first start.
        TestSupport.server();
        LinkInfo.Host = "";
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LogoActivity.class).setup();
        // The default address list is stored during setup itself. The HOST value is set later by
        // the asynchronous probe, so it is polled for.
        assertEquals("[\"203.0.113.13\"]", app.getSharedPreferences("IpInfo", Context.MODE_PRIVATE).getString("ipJson", ""));
        assertTrue(TestSupport.waitUntil(() -> "203.0.113.13".equals(
                app.getSharedPreferences("urlInfo", Context.MODE_PRIVATE).getString("HOST", "")), 5000));
    }
}
