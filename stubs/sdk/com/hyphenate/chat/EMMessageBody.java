package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMMessageBody: the content of a message; it fixes the message type. */
public abstract class EMMessageBody {
    final EMMessage.Type type;

    EMMessageBody(EMMessage.Type type) {
        this.type = type;
    }
}
