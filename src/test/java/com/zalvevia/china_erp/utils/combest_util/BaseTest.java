package com.zalvevia.china_erp.utils.combest_util;

import com.sun.net.httpserver.HttpServer;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.TestSupport;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void loginAgainstTheServer() {
        AppVar app = (AppVar) TestSupport.pointAppAtServer();
        assertEquals("", Base.login(app, "zhangsan", "123456"));
        assertTrue(app.getCookies().startsWith("LtpaToken="));
        assertEquals("用户名或密码错误", Base.login(app, "zhangsan", "bad"));
    }

    @Test
    public void loginResultsByStatus() throws Exception {
        AppVar app = (AppVar) TestSupport.pointAppAtServer();
        final int[] status = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        LinkInfo.Host = "127.0.0.1:" + server.getAddress().getPort();
        try {
            int[] codes = {404, 500, 403, 401};
            String[] messages = {"连接地址错误", "服务器故障", "您没有权限访问", "网络错误"};
            for (int i = 0; i < codes.length; i++) {
                status[0] = codes[i];
                assertEquals(messages[i], Base.login(app, "zhangsan", "123456"));
            }
        } finally {
            server.stop(0);
        }
        assertEquals("网络超时", Base.login(app, "zhangsan", "123456"));
    }
}
