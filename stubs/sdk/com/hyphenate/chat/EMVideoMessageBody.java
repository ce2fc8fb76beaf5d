package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMVideoMessageBody. */
public class EMVideoMessageBody extends EMFileMessageBody {
    private final String thumbnailUrl;
    private final int duration;

    public EMVideoMessageBody(String videoPath, String thumbPath, int duration) {
        super(EMMessage.Type.VIDEO, videoPath);
        this.thumbnailUrl = thumbPath;
        this.duration = duration;
    }
}
