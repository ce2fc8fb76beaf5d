package com.zalvevia.china_erp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.utils.combest_util.Base;
import com.zalvevia.china_erp.utils.httpUtils_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import erpstub.ErpStubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the tests and the launcher: the server stand-in, the settings that point the app at it, waiting. */
public final class TestSupport {
    private static ErpStubServer server;

    /** Starts the server stand-in once; fixed host names in the code reach it through the JVM's HTTP proxy. */
    public static ErpStubServer server() {
        if (server == null) {
            server = ErpStubServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Points the app's host settings (urlInfo/HOST, IpInfo/ipJson) at the stand-in. */
    public static Application pointAppAtServer() {
        String host = server().host();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("urlInfo", Context.MODE_PRIVATE).edit().putString("HOST", host).commit();
        app.getSharedPreferences("IpInfo", Context.MODE_PRIVATE).edit().putString("ipJson", "[\"" + host + "\"]").commit();
        LinkInfo.Host = host;
        return app;
    }

    /** Saves a remembered login as the app does after a successful login with "remember password". */
    public static void rememberLogin(String account, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("password", password).commit();
    }

    /** Signs in as the splash screen does with a remembered login (ERP login, profile, IM login), on a worker thread. */
    public static AppVar signIn(String account, String password) {
        final AppVar[] app = new AppVar[1];
        pointAppAtServer();
        final String host = LinkInfo.Host;
        Thread thread = new Thread(() -> httpUtils_.sendLoginHttp(RuntimeEnvironment.getApplication(),
                "http://" + host + "/names.nsf?login", "userName=" + account + "&password=" + password, new OnHttpResult() {
                    @Override
                    public void onSuccessful(Object result) {
                        Base.getUserMsg((AppVar) result);
                        Base.setUserMsgAppVar((AppVar) result);
                        ((AppVar) result).setAccount(account);
                        ((AppVar) result).setPassword(password);
                        httpUtils_.loginEMClient((AppVar) result);
                        app[0] = (AppVar) result;
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                }));
        thread.start();
        waitUntil(() -> !thread.isAlive(), 10000);
        return app[0];
    }

    /** Starts a one-off server on 127.0.0.1 that answers every request with the given status and body, and points LinkInfo.Host at it. */
    public static HttpServer answering(IntSupplier status, Supplier<String> body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.get().getBytes("UTF-8");
            exchange.sendResponseHeaders(status.getAsInt(), bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        LinkInfo.Host = "127.0.0.1:" + server.getAddress().getPort();
        return server;
    }

    /** Lets the main looper run (and its clock advance) until the condition holds; false on timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The next activity the app started, as Robolectric's host would start it; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    public static <T extends Activity> T waitForActivity(Class<T> cls, long timeoutMs) {
        final Activity[] found = new Activity[1];
        waitUntil(() -> {
            Activity a = startNext();
            if (a != null && cls.isInstance(a)) {
                found[0] = a;
            }
            return found[0] != null;
        }, timeoutMs);
        return cls.cast(found[0]);
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
