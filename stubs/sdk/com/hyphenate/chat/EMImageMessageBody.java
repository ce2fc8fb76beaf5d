package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMImageMessageBody. */
public class EMImageMessageBody extends EMMessageBody {
    public EMImageMessageBody(String imagePath) {
        super(EMMessage.Type.IMAGE);
    }
}
