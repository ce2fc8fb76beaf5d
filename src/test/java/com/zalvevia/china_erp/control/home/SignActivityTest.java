/*
 * Drives SignActivity once under Robolectric. Before the activity is built, the test grants
 * fine-location permission and plants a last known GPS fix in the shadow LocationManager, so setup
 * can locate at once. It then checks the date label, waits for the location toast, asks for a
 * photo through sign, and presses back.
 */
package com.zalvevia.china_erp.control.home;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    @Test
    public void opensLocatesTakesThePhotoAndGoesBack() {
        Context app = RuntimeEnvironment.getApplication();
        // Permission and fix must be in place before buildActivity, because setup is what reads
        // them. Without them the 定位成功 toast would not appear inside the two-second wait.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.5);
        fix.setLongitude(116.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The expected text is built with the same Utils.getTimeByReg pattern, trailing space
        // included, so the label must be formatted exactly that way.
        assertEquals(Utils.getTimeByReg("yyyy-MM-dd "), ((TextView) activity.findViewById(R.id.id_date)).getText().toString());
        assertTrue(TestSupport.waitUntil(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()), 2000));

        // sign is called directly with a null View. This works only while sign ignores its View
        // argument; the one visible result is a pending camera intent.
        activity.sign(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Pressing back must finish the activity, not merely hide a view.
        activity.findViewById(R.id.id_back).performClick(); // the shared layout's 返回
        assertTrue(activity.isFinishing());
    }
}
