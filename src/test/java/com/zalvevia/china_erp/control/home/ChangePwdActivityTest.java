/*
 * Tests the password-change screen. open() starts it and captures its three fields and its button,
 * and fill() sets all three fields together. The tests check field errors, button clickability and
 * toasts for each bad input, then a full change that logs out to the login screen, where the new
 * password works. Users registered along the way are removed after each test through
 * MySettingFragmentTest.
 */
package com.zalvevia.china_erp.control.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.fragment.MySettingFragmentTest;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.utils.combest_util.Base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    private EditText oldPwd, newPwd, newPwdSure;
    private View change;

    /**
     * Must run before fill, which writes into the fields captured here.
     */
    private ChangePwdActivity open() {
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        oldPwd = screen.findViewById(R.id.id_pwd_oldPwd);
        newPwd = screen.findViewById(R.id.id_pwd_newPwd);
        newPwdSure = screen.findViewById(R.id.id_pwd_newPwdSure);
        change = screen.findViewById(R.id.id_pwd_change);
        return screen;
    }

    private void fill(String old, String pwd, String sure) {
        oldPwd.setText(old);
        newPwd.setText(pwd);
        newPwdSure.setText(sure);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        MySettingFragmentTest.forgetRegisteredUsers();
    }

    @Test
    public void mismatchEmptyAndWrongOldPasswordShowTheirErrors() {
        TestSupport.signIn("zhangsan", "123456");
        open();
        // A mismatching confirmation shows its error as soon as it is typed and makes the button
        // unclickable; a matching pair makes it clickable again.
        fill("123456", "abc123", "abc124");
        assertEquals("两次密码不一致", newPwdSure.getError().toString());
        assertFalse(change.isClickable());

        fill("", "abc123", "abc123");
        assertTrue(change.isClickable());
        change.performClick();
        assertEquals("请输入旧密码", oldPwd.getError().toString());
        fill("123456", "", "");
        change.performClick();
        assertEquals("请输入新密码", newPwd.getError().toString());

        fill("wrong", "abc123", "abc123");
        newPwd.setText("abc124"); // changed after the confirmation matched
        change.performClick();
        // This mismatch is reported by a toast on click, not by a field error.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        fill("wrong", "abc123", "abc123");
        change.performClick();
        // The wrong old password is rejected only after the server replies, so this polls; the
        // old-password field is then emptied.
        assertTrue(TestSupport.waitUntil(() -> oldPwd.getError() != null
                && "旧口令不正确，请重新输入".equals(oldPwd.getError().toString()), 5000));
        assertEquals("", oldPwd.getText().toString());
        assertEquals("口令不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void successChangesThePasswordAndLogsOutToLogin() throws Exception {
        // A freshly registered number serves as both account and password, so the change touches
        // no shared account.
        String phone = MySettingFragmentTest.registerUser("13912340012");
        TestSupport.rememberLogin(phone, phone);
        TestSupport.signIn(phone, phone);
        ChangePwdActivity screen = open();
        // The new password contains & and +, which must survive form encoding; the login at the
        // end proves they did.
        fill(phone, "n3w&p+d", "n3w&p+d");
        change.performClick();
        assertTrue(TestSupport.waitUntil(() -> "修改成功,3秒后退出程序".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(screen.getApplication()).peekNextStartedActivity()); // the toast shows before the logout
        // Waits up to 8000 ms because the logout follows the toast after a delay.
        LoginActivity login = TestSupport.waitForActivity(LoginActivity.class, 8000);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK); // nothing of the old session under it
        assertEquals("", screen.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).getString("account", ""));
        assertNull(EMClient.getInstance().getCurrentUser());
        // The old password no longer signs in, and Base.login with the new one returns an empty
        // string.
        assertNull(TestSupport.signIn(phone, phone));
        assertEquals("", Base.login(screen, phone, "n3w&p+d"));
        ((EditText) login.findViewById(R.id.id_Account)).setText(phone);
        ((EditText) login.findViewById(R.id.id_Password)).setText("n3w&p+d");
        login.findViewById(R.id.id_login).performClick();
        // Logging in through the screen stores the new password in AppVar.
        assertTrue(TestSupport.waitUntil(() -> "n3w&p+d".equals(AppVar.getInstance().getPassword()), 8000));
    }
}
