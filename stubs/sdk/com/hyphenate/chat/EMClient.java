package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate IM SDK's EMClient: a plain in-memory IM client, one user signed in at a time.
 * The server's part (an incoming message, an incoming call, a dropped connection) is played through the
 * three hooks at the end; runs and tests use them. Listeners are called on the main looper.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private Context context;
    private boolean debugMode;
    private String currentUser;
    private boolean connected;
    private List<EMConnectionListener> connectionListeners;
    private EMChatManager chatManager;
    private EMGroupManager groupManager;
    private EMCallManager callManager;

    private EMClient() {
        reset();
    }

    public static EMClient getInstance() {
        return instance;
    }

    /** Starts the client afresh, as a new application process does (EaseUI calls it once per application). */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        reset();
    }

    private void reset() {
        currentUser = null;
        connected = false;
        connectionListeners = new CopyOnWriteArrayList<>();
        chatManager = new EMChatManager(this);
        groupManager = new EMGroupManager(this);
        callManager = new EMCallManager(this);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            callback.onError(EMError.INVALID_USER_NAME, "username is empty");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError(EMError.INVALID_PASSWORD, "password is empty");
            return;
        }
        synchronized (this) {
            currentUser = username;
            connected = true;
        }
        log("login " + username);
        groupManager.loadAllGroups();
        for (final EMConnectionListener listener : connectionListeners) {
            post(listener::onConnected);
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            log("logout " + currentUser);
            currentUser = null;
            connected = false;
        }
        groupManager.loadAllGroups();
        callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /** The server's part: hands an incoming message (EMMessage.createReceiveMessage) to this client. */
    public boolean deliverIncomingMessage(EMMessage message) {
        return chatManager.receive(message);
    }

    /** The server's part: another user calls ("video" or "voice"); the call broadcast carries "from" and "type". */
    public boolean ringIncomingCall(String from, String type) {
        return callManager.ring(from, type);
    }

    /** The server's part: the connection drops; 206 (signed in elsewhere) and 207 (removed) also sign the user out. */
    public void dropConnection(final int errorCode) {
        synchronized (this) {
            connected = false;
            if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE || errorCode == EMError.USER_REMOVED) {
                currentUser = null;
            }
        }
        log("disconnected " + errorCode);
        callManager.dropped();
        for (final EMConnectionListener listener : connectionListeners) {
            post(() -> listener.onDisconnected(errorCode));
        }
    }

    /** The signed-in and connected user, or null. */
    synchronized String signedInUser() {
        return connected ? currentUser : null;
    }

    Context getContext() {
        return context;
    }

    void log(String text) {
        if (debugMode) Log.d("EMClient", text);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
