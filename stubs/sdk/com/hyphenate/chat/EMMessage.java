package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for the Hyphenate IM SDK's EMMessage: one chat message with its body and attributes. */
public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    String from;
    String to;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    boolean unread;
    private ChatType chatType = ChatType.Chat;

    private EMMessage(EMMessageBody body, String to) {
        this.body = body;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(new EMTextMessageBody(content), to);
    }

    /**
     * The image path and sendOriginalImage are dropped. The SDK's image body keeps the local file
     * and whether to send the original.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return new EMMessage(new EMImageMessageBody(imagePath), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return new EMMessage(new EMLocationMessageBody(address, latitude, longitude), to);
    }

    /**
     * The SDK's video body keeps the path, thumbnail and length for upload, but this stub's body
     * drops all three.
     */
    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int videoLength, String to) {
        return new EMMessage(new EMVideoMessageBody(videoPath, thumbPath, videoLength), to);
    }

    /**
     * The file path is dropped, unlike the SDK's file body, which keeps it for upload.
     */
    public static EMMessage createFileSendMessage(String filePath, String to) {
        return new EMMessage(new EMNormalFileMessageBody(filePath), to);
    }

    /** The server's part: a message as it arrives from another user (hand it to EMClient.deliverIncomingMessage). */
    public static EMMessage createReceiveMessage(String from, String to, ChatType chatType, EMMessageBody body) {
        EMMessage message = new EMMessage(body, to);
        message.from = from;
        message.chatType = chatType;
        message.direct = Direct.RECEIVE;
        message.unread = true;
        return message;
    }

    /** A received copy of this message, as the server hands it back to its addressee. */
    EMMessage receivedCopy() {
        EMMessage copy = createReceiveMessage(from, to, chatType, body);
        copy.attributes.putAll(attributes);
        copy.status = Status.SUCCESS;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return body.type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Status status() {
        return status;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONArray value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public JSONArray getJSONArrayAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof JSONArray)) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "no JSONArray attribute " + key);
        }
        return (JSONArray) value;
    }
}
