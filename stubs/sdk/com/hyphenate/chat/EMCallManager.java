/*
 * Unlike Hyphenate, no callee ever answers an outgoing call in this stub. The caller gets
 * CONNECTING and CONNECTED, never ACCEPTED, and stays there until endCall or a dropped connection.
 */
package com.hyphenate.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

/** Stand-in for the Hyphenate IM SDK's EMCallManager: one audio/video call at a time, its state told to the listeners. */
public class EMCallManager {
    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private String peer;
    private boolean incoming;
    private boolean accepted;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public String getIncomingCallBroadcastAction() {
        return client.getContext().getPackageName() + ".action.incomingcall";
    }

    public void makeVideoCall(String username) throws HyphenateException {
        makeCall(username);
    }

    public void makeVoiceCall(String username) throws HyphenateException {
        makeCall(username);
    }

    /** Places the call: it connects and then rings at the peer (CONNECTED) until it ends. */
    private synchronized void makeCall(String username) throws HyphenateException {
        if (client.signedInUser() == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "not signed in");
        if (TextUtils.isEmpty(username)) throw new HyphenateException(EMError.CALL_INVALID_ID, "no one to call");
        if (peer != null) throw new HyphenateException(EMError.CALL_BUSY, "a call is already on");
        peer = username;
        incoming = false;
        accepted = false;
        report(CallState.CONNECTING, CallError.ERROR_NONE);
        report(CallState.CONNECTED, CallError.ERROR_NONE);
    }

    public synchronized void answerCall() throws HyphenateException {
        if (peer == null || !incoming || accepted) throw new HyphenateException(EMError.CALL_NO_ACTIVE, "no call to answer");
        accepted = true;
        report(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public synchronized void endCall() throws HyphenateException {
        if (peer == null) throw new HyphenateException(EMError.CALL_NO_ACTIVE, "no call to end");
        finish(CallError.ERROR_NONE);
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    synchronized boolean ring(String from, String type) {
        if (client.signedInUser() == null || peer != null) return false;
        peer = from;
        incoming = true;
        accepted = false;
        client.getContext().sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                .putExtra("from", from).putExtra("type", type));
        return true;
    }

    synchronized void dropped() {
        if (peer != null) finish(CallError.ERROR_TRANSPORT);
    }

    private void finish(CallError error) {
        peer = null;
        report(CallState.DISCONNECTED, error);
    }

    private void report(final CallState state, final CallError error) {
        for (final EMCallStateChangeListener listener : listeners) {
            EMClient.post(() -> listener.onCallStateChanged(state, error));
        }
    }
}
