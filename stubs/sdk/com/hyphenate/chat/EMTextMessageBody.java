package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMTextMessageBody. */
public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        super(EMMessage.Type.TXT);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
