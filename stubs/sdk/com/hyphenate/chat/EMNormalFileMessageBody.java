package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMNormalFileMessageBody. */
public class EMNormalFileMessageBody extends EMMessageBody {
    public EMNormalFileMessageBody(String filePath) {
        super(EMMessage.Type.FILE);
    }
}
