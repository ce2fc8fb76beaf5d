package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMCallStateChangeListener (called on the main looper). */
public interface EMCallStateChangeListener {
    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED }

    enum CallError { ERROR_NONE, ERROR_TRANSPORT }

    void onCallStateChanged(CallState callState, CallError error);
}
