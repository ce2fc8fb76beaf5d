/*
 * Checks Base.login's result strings and FileUpload's posting and retry behaviour. Login results
 * are checked for the real server, for a stub server that returns chosen HTTP statuses, and for
 * the case with no server at all. The upload tests send bytes, a split stream and a missing file,
 * then read the uploaded file back over GET. They also check that a stale cookie causes one
 * re-login and one repeat post, and that a failed re-login leaves the cookie unchanged.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.*;

/** Base.login and FileUpload, which logs in again through it. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void loginResultsByStatus() throws Exception {
        AppVar app = (AppVar) TestSupport.pointAppAtServer();
        // An empty string means success, and the session cookie is then stored on the app.
        assertEquals("", Base.login(app, "zhangsan", "123456"));
        assertTrue(app.getCookies().startsWith("LtpaToken="));
        assertEquals("用户名或密码错误", Base.login(app, "zhangsan", "bad"));

        final int[] status = new int[1];
        // Starts a stub server that answers each request with the status currently in status[0]
        // and an empty body.
        HttpServer server = TestSupport.answering(() -> status[0], () -> "");
        try {
            int[] codes = {404, 500, 403, 401};
            String[] messages = {"连接地址错误", "服务器故障", "您没有权限访问", "网络错误"};
            // Each status maps to its own message: 404 gives 连接地址错误, 500 gives 服务器故障, 403 gives
            // 您没有权限访问, and 401 gives 网络错误.
            for (int i = 0; i < codes.length; i++) {
                status[0] = codes[i];
                assertEquals(messages[i], Base.login(app, "zhangsan", "123456"));
            }
        } finally {
            // Stopped in finally so the stub cannot stay bound if an assertion fails.
            server.stop(0);
        }
        // With the stub stopped, the request gets no answer and login reports 网络超时.
        assertEquals("网络超时", Base.login(app, "zhangsan", "123456"));
        // Points the app back at the shared test server for later tests.
        TestSupport.pointAppAtServer();
    }

    /**
     * Runs the upload task and waits for it to finish. It then fetches the uploaded file and
     * returns its content, which is null when the file is missing.
     */
    private static String upload(AppVar app, String fileName) {
        FileUpload task = new FileUpload(app, String.format(LinkInfo.uploadImg, LinkInfo.Host, "demo"), "图片".getBytes(), fileName);
        task.execute();
        assertTrue(TestSupport.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000));
        return Http.sendGet("http://" + LinkInfo.Host + "/UpFiles/demo/" + fileName, app).get("content");
    }

    @Test
    public void fileUploadSendsTheWholeStreamAndReportsFailures() throws Exception {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        String url = String.format(LinkInfo.uploadImg, LinkInfo.Host, "demo"), name = "up" + System.nanoTime() + ".png";
        // a stream that offers its bytes in parts
        java.io.InputStream in = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("图".getBytes()),
                new java.io.ByteArrayInputStream("片".getBytes()));
        // execute().get() blocks until the task returns true or false. A stream that delivers its
        // bytes in two parts must still arrive whole.
        assertTrue(new FileUpload(app, url, in, name).execute().get());
        assertEquals("图片", Http.sendGet("http://" + LinkInfo.Host + "/UpFiles/demo/" + name, app).get("content"));
        // A missing local file and an unreachable URL both make the task return false.
        assertFalse(new FileUpload(app, url, "/no/such/file.png").execute().get());
        assertFalse(new FileUpload(app, "http://127.0.0.1:1/up", "图片".getBytes(), name).execute().get());
    }

    @Test
    public void fileUploadPostsWithTheCookieAndLogsInAgainOnce() {
        AppVar app = TestSupport.signIn("zhangsan", "123456");
        String cookie = app.getCookies();
        String name = "up" + System.nanoTime();
        assertEquals("图片", upload(app, name + "a.png"));
        // A valid session uploads without logging in again, so the cookie stays the same.
        assertEquals(cookie, app.getCookies());

        // a stale session: the server answers its login page, so the upload logs in and posts again
        app.setCookies("LtpaToken=stale");
        assertEquals("图片", upload(app, name + "b.png"));
        assertNotEquals("LtpaToken=stale", app.getCookies());

        // the login fails too: one more post, then it gives up
        app.setCookies("LtpaToken=stale");
        // With a bad password the re-login fails. After one more post the task gives up, no file
        // is stored and the stale cookie remains.
        app.setPassword("bad");
        assertNull(upload(app, name + "c.png"));
        assertEquals("LtpaToken=stale", app.getCookies());
    }
}
