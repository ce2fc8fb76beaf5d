/*
 * In this stub a sent message is stored and marked SUCCESS or FAIL at once, on the caller's
 * thread. Conversations live only in memory, keyed by the current user name, so they are lost with
 * the process. The Hyphenate SDK instead sends in the background and keeps conversations in a
 * local database.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Hyphenate IM SDK's EMChatManager: sends, receives and keeps the signed-in user's conversations. */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Stores the message in its conversation and marks it sent; to the current user it also comes back as incoming. */
    public void sendMessage(EMMessage message) {
        String user = client.signedInUser();
        if (user == null) {
            message.status = EMMessage.Status.FAIL;
            return;
        }
        message.from = user;
        message.status = EMMessage.Status.SUCCESS;
        getConversation(message.getTo(), typeOf(message.getChatType()), true).appendMessage(message);
        client.log("sent " + message.getMsgId() + " to " + message.getTo());
        if (message.getChatType() == EMMessage.ChatType.Chat && user.equalsIgnoreCase(message.getTo())) {
            receive(message.receivedCopy());
        }
    }

    boolean receive(EMMessage message) {
        String user = client.signedInUser();
        if (user == null) return false;
        EMMessage.ChatType chatType = message.getChatType();
        if (chatType == EMMessage.ChatType.Chat ? !user.equalsIgnoreCase(message.getTo())
                : chatType == EMMessage.ChatType.GroupChat && !client.groupManager().receives(message.getTo(), user)) {
            return false;
        }
        final List<EMMessage> messages = Collections.singletonList(message);
        if (message.getType() == EMMessage.Type.CMD) {
            for (final EMMessageListener listener : listeners) {
                EMClient.post(() -> listener.onCmdMessageReceived(messages));
            }
            return true;
        }
        String id = chatType == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        getConversation(id, typeOf(chatType), true).appendMessage(message);
        client.log("received " + message.getMsgId() + " from " + message.getFrom());
        for (final EMMessageListener listener : listeners) {
            EMClient.post(() -> listener.onMessageReceived(messages));
        }
        return true;
    }

    private synchronized Map<String, EMConversation> conversations() {
        String user = client.getCurrentUser();
        Map<String, EMConversation> map = conversationsByUser.get(user == null ? "" : user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversationsByUser.put(user == null ? "" : user, map);
        }
        return map;
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        return EMConversation.EMConversationType.valueOf(chatType.name());
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations().get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations().put(id, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations by id (the manager's own map). */
    public Map<String, EMConversation> getAllConversations() {
        return conversations();
    }

    /**
     * deleteMessages is ignored here: the conversation and its messages go either way.
     */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations().remove(id) != null;
    }

    /** The in-memory store is the local database: opening the current user's store is all there is to load. */
    public void loadAllConversations() {
        conversations();
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
