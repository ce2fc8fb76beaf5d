package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMFileMessageBody: a body that refers to a local file. */
public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    EMFileMessageBody(EMMessage.Type type, String localUrl) {
        super(type);
        this.localUrl = localUrl;
    }
}
