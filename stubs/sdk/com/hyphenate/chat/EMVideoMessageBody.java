package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMVideoMessageBody. */
public class EMVideoMessageBody extends EMMessageBody {
    public EMVideoMessageBody(String videoPath, String thumbPath, int duration) {
        super(EMMessage.Type.VIDEO);
    }
}
