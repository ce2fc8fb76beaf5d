/*
 * Runs the app for inspection and asserts nothing. It points the app at the test server and, if
 * the account system property is set, saves a remembered login. It then starts the splash screen
 * and prints the class and visible texts of that screen and of up to three screens the app opens
 * next.
 */
package com.zalvevia.china_erp;

import android.app.Activity;

import com.zalvevia.china_erp.control.oldAcy.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would, against the server stand-in, and prints each screen it reaches.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Daccount=zhangsan -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        TestSupport.pointAppAtServer();
        String account = System.getProperty("account");
        if (account != null) {
            // A remembered login makes the splash screen sign in by itself, as after a "remember
            // password" login.
            TestSupport.rememberLogin(account, System.getProperty("password", ""));
        }
        Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 3; i++) {
            // Stops early if no new activity starts within 15 seconds.
            Activity next = TestSupport.waitForActivity(Activity.class, 15000);
            if (next == null) {
                break;
            }
            // Gives the new screen 1.5 seconds of looper time to load its data before its texts
            // are printed.
            TestSupport.waitUntil(() -> false, 1500);
            print(next);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        for (String text : TestSupport.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
