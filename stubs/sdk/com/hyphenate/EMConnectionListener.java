package com.hyphenate;

/** Stand-in for the Hyphenate IM SDK's EMConnectionListener (called on the main looper). */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
