/*
 * Checks httpUtils_.sendHttpRequest against the test server. It sends a GET to the SMS endpoint, a
 * POST for a document, and a GET for a missing file. The send helper turns the asynchronous
 * callback into an "ok:" or "failed:" string so each case can be checked with one assertion.
 */
package com.zalvevia.china_erp.utils;

import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /** Sends the request and waits for its answer: "ok:<result>" or "failed:<message>". */
    private static String send(String url, String type, String[] keys, String[] values) {
        // One-slot holder that the callback fills from whatever thread delivers the result.
        final String[] answer = new String[1];
        httpUtils_.sendHttpRequest(url, type, keys, values, new OnHttpResult() {
            @Override
            public void onSuccessful(Object result) {
                answer[0] = "ok:" + result;
            }

            @Override
            public void onFailure(String errorMessage) {
                answer[0] = "failed:" + errorMessage;
            }
        });
        // The test fails if neither callback fires within five seconds.
        assertTrue(TestSupport.waitUntil(() -> answer[0] != null, 5000));
        return answer[0];
    }

    @Test
    public void sendsGetAndPostAndReportsFailure() {
        TestSupport.pointAppAtServer();
        String phone = "13900001234";
        // The test server handles this SMS address and records each message as a [mobile, content]
        // pair.
        assertEquals("ok:提交成功", send("http://erp.example/sms/send.xsp", "get",
                new String[]{"mobile", "content"}, new String[]{phone, "验证码 1234"}));
        List<String[]> sms = TestSupport.server().sms();
        // The last recorded pair must match the values that were sent.
        assertArrayEquals(new String[]{phone, "验证码 1234"}, sms.get(sms.size() - 1));

        // A POST with three form fields. The response is JSON containing the requested field.
        String post = send("http://" + LinkInfo.Host + "/demo/combest_mopcontroller.nsf/CBXsp_getDocument.xsp", "post",
                new String[]{"db", "items", "unid"}, new String[]{"demo/combest_hr.nsf", "ChineseName", "90631F913AAF96A22FCFBEE38920C324"});
        assertTrue(post, post.startsWith("ok:") && post.contains("\"ChineseName\":\"张三\""));

        // A file that does not exist must be reported through onFailure.
        assertTrue(send("http://" + LinkInfo.Host + "/UpFiles/demo/none.png", "get", new String[0], new String[0]).startsWith("failed:"));
    }
}
