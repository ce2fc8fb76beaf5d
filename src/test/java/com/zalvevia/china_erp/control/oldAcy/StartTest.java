package com.zalvevia.china_erp.control.oldAcy;

import com.zalvevia.china_erp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutRememberedLoginSplashOpensLogin() {
        TestSupport.pointAppAtServer();
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertNotNull(TestSupport.waitForActivity(LoginActivity.class, 10000));
    }
}
