/*
 * Tests the server-address dialogs that LoginActivity opens from its set-host button: listing,
 * deleting, resetting and adding saved addresses. Each test first writes the address list and the
 * current HOST into preferences with save. It then clicks through the dialogs and reads the stored
 * JSON list back with ipJson. Deleting, resetting or adding an address starts a probe, and
 * waitForHost waits until that probe has settled on the expected HOST.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.utils.CheckBestNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {
    /**
     * A loopback address on port 1. The tests expect the probe to pass over it in favour of the
     * live test server.
     */
    private static final String DEAD = "127.0.0.1:1";
    private Application app;
    private String host;
    private LoginActivity login;

    @Before
    public void setUp() {
        app = TestSupport.pointAppAtServer();
        // The test server's address in ip:port form, the same form the add dialog splits into five
        // fields.
        host = TestSupport.server().host();
        CheckBestNetwork.chekeBestNetWorkState = false;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void setIpListsSavedAddressesDeleteAndResetProbeAgain() {
        // Saves two addresses, with the unreachable one first and also set as the current HOST, so
        // a later probe has to move away from it.
        save("[\"" + DEAD + "\",\"" + host + "\"]", DEAD);
        Dialog list = openSetIp();
        assertEquals(DEAD, ((TextView) list.findViewById(R.id.id_idText1)).getText().toString());
        assertEquals(host, ((TextView) list.findViewById(R.id.id_idText2)).getText().toString());
        // Only two addresses are saved, so the third row stays hidden.
        assertFalse(list.findViewById(R.id.id_ipLayout3).isShown());

        // Deleting the first row rewrites the stored list without it and starts a new probe.
        list.findViewById(R.id.id_delIp1).performClick();
        assertEquals("[\"" + host + "\"]", ipJson());
        assertTrue(waitForHost(host));

        // The reset asks for confirmation. Its positive button replaces the list with the single
        // default address, and the probe then makes that address HOST.
        openSetIp().findViewById(R.id.id_resetIp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitUntil(() -> "[\"203.0.113.13\"]".equals(ipJson()), 1000));
        assertTrue(waitForHost("203.0.113.13"));
    }

    @Test
    public void addIpRefusesEmptyPartAndDuplicateKeepsThreeAndPicksReachable() {
        save("[\"" + DEAD + "\"]", DEAD);
        String[] parts = host.split("[.:]");
        Dialog input = openAddIp();
        EditText[] views = {input.findViewById(R.id.id_ipView1), input.findViewById(R.id.id_ipView2),
                input.findViewById(R.id.id_ipView3), input.findViewById(R.id.id_ipView4), input.findViewById(R.id.id_ipView5)};
        // Typing three digits into any of the first four fields moves focus to the next one. The
        // fifth field has no next field, so it is not checked here.
        for (int i = 0; i < 4; i++) {
            views[i].requestFocus();
            views[i].setText("100");
            assertTrue("a full part moves on to part " + (i + 2), views[i + 1].isFocused());
        }
        for (int i = 0; i < 5; i++) {
            // Leaves the second part empty so that saving is refused.
            views[i].setText(i == 1 ? "" : parts[i]);
        }
        input.findViewById(R.id.id_saveIp).performClick();
        // The empty field gets the error, and the stored list is unchanged.
        assertEquals("不能为空", views[1].getError().toString());
        assertEquals("[\"" + DEAD + "\"]", ipJson());

        views[1].setText(parts[1]);
        input.findViewById(R.id.id_saveIp).performClick();
        // A valid address is appended after the existing entries, and the input dialog closes.
        assertEquals("[\"" + DEAD + "\",\"" + host + "\"]", ipJson());
        assertFalse(input.isShowing());
        // With the unreachable address and the live one both saved, the probe chooses the live
        // one.
        assertTrue("the reachable address becomes HOST", waitForHost(host));

        Dialog again = openAddIp();
        // Views are looked up by id in the new dialog, because the array holds views of the closed
        // dialog.
        for (int i = 0; i < 5; i++) {
            ((EditText) again.findViewById(views[i].getId())).setText(parts[i]);
        }
        again.findViewById(R.id.id_saveIp).performClick();
        // An address already in the list is refused with a toast, and the list stays the same.
        assertEquals("请不要添加相同的地址", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"" + DEAD + "\",\"" + host + "\"]", ipJson());

        // Three saved addresses is the limit.
        save("[\"" + DEAD + "\",\"" + host + "\",\"127.0.0.1:2\"]", host);
        Dialog list = openSetIp();
        list.findViewById(R.id.id_addIp).performClick();
        // The add button refuses with a toast. No new dialog opens, so the list dialog is still
        // the latest one.
        assertEquals("默认IP最大为三个", ShadowToast.getTextOfLatestToast());
        assertSame(list, ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks the set-host button and returns the address-list dialog it opens.
     */
    private Dialog openSetIp() {
        login.findViewById(R.id.id_setHost).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opening the add dialog closes the list dialog first.
     */
    private Dialog openAddIp() {
        Dialog list = openSetIp();
        list.findViewById(R.id.id_addIp).performClick();
        assertFalse(list.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * commit() writes synchronously, so the activity sees both values on its next read.
     */
    private void save(String ipJson, String currentHost) {
        app.getSharedPreferences("IpInfo", Context.MODE_PRIVATE).edit().putString("ipJson", ipJson).commit();
        app.getSharedPreferences("urlInfo", Context.MODE_PRIVATE).edit().putString("HOST", currentHost).commit();
    }

    private String ipJson() {
        return app.getSharedPreferences("IpInfo", Context.MODE_PRIVATE).getString("ipJson", "");
    }

    /**
     * Succeeds only when no probe is running and HOST equals the expected address, polling for up
     * to five seconds.
     */
    private boolean waitForHost(String expected) {
        return TestSupport.waitUntil(() -> !CheckBestNetwork.chekeBestNetWorkState && expected.equals(
                app.getSharedPreferences("urlInfo", Context.MODE_PRIVATE).getString("HOST", "")), 5000);
    }
}
