/*
 * Tests registration started from the login screen. setUp opens the login activity, clicks
 * register, finds the intent it started for a result and starts RegisterActivity from it, so the
 * result can later be handed back to login. The SMS code is read from the server's list of sent
 * messages, and registered users are removed after each test.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Application;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.control.home.fragment.MySettingFragmentTest;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private Application app;
    private LoginActivity login;
    private ShadowActivity.IntentForResult request;
    private RegisterActivity register;

    @Before
    public void setUp() {
        app = TestSupport.pointAppAtServer();
        RegisterActivity.TIME = 0;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_Register).performClick();
        // Skips any other activities login started for a result; if the register intent never
        // appears, the null request throws a NullPointerException.
        do {
            request = shadowOf(login).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(RegisterActivity.class.getName()));
        register = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        MySettingFragmentTest.forgetRegisteredUsers();
    }

    @Test
    public void smsCodeEnablesRegisterAndLoginContinuesToHome() {
        String phone = "13912340006";
        ((EditText) register.findViewById(R.id.edit_phone)).setText(phone);
        assertTrue(TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String code = codeSentTo(phone);
        EditText codeView = register.findViewById(R.id.edit_chekeCode);
        // A code that surely differs from the sent one must leave submit disabled.
        codeView.setText(code.equals("0000") ? "1111" : "0000");
        assertFalse(register.findViewById(R.id.id_Register_submit).isEnabled());
        codeView.setText(code);
        assertTrue(register.findViewById(R.id.id_Register_submit).isEnabled());

        register.findViewById(R.id.id_Register_submit).performClick();
        assertTrue(TestSupport.waitUntil(register::isFinishing, 5000));
        // The two activities are built separately, so the finished screen's result is delivered to
        // login by hand; login then goes on to the home screen.
        shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertNotNull(TestSupport.waitForActivity(HomeActivity.class, 10000));
        AppVar appVar = (AppVar) app;
        assertEquals(phone, appVar.getUserName());
        assertEquals("demo", appVar.getOu());
        assertEquals(appVar.getImUserName(), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void invalidPhoneShowsToastAndSendsNoSms() {
        int sent = TestSupport.server().sms().size();
        ((EditText) register.findViewById(R.id.edit_phone)).setText("12345678901");
        register.findViewById(R.id.id_Register_getCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A short wait gives any background send time to reach the server before the count is
        // compared.
        TestSupport.waitUntil(() -> false, 300);
        assertEquals(sent, TestSupport.server().sms().size());
    }

    /** The code in the last SMS the gateway delivered to the phone, or null. */
    private static String codeSentTo(String phone) {
        List<String[]> sms = TestSupport.server().sms();
        for (int i = sms.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("【(\\d{4})】").matcher(sms.get(i)[1]);
            if (sms.get(i)[0].equals(phone) && m.find()) {
                return m.group(1);
            }
        }
        return null;
    }
}
