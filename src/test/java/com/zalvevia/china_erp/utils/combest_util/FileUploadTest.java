package com.zalvevia.china_erp.utils.combest_util;

import android.os.AsyncTask;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    private static String upload(AppVar app, String fileName) {
        FileUpload task = new FileUpload(app, String.format(LinkInfo.uploadImg, LinkInfo.Host, "demo"), "图片".getBytes(), fileName);
        task.execute();
        assertTrue(TestSupport.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000));
        return Http.sendGet("http://" + LinkInfo.Host + "/UpFiles/demo/" + fileName, app).get("content");
    }

    @Test
    public void postsWithTheCookieAndLogsInAgainOnce() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        String cookie = app.getCookies();
        String name = "up" + System.nanoTime();
        assertEquals("图片", upload(app, name + "a.png"));
        assertEquals(cookie, app.getCookies());

        // a stale session: the server answers its login page, so the upload logs in and posts again
        app.setCookies("LtpaToken=stale");
        assertEquals("图片", upload(app, name + "b.png"));
        assertNotEquals("LtpaToken=stale", app.getCookies());

        // the login fails too: one more post, then it gives up
        app.setCookies("LtpaToken=stale");
        app.setPassword("bad");
        assertNull(upload(app, name + "c.png"));
        assertEquals("LtpaToken=stale", app.getCookies());
    }
}
