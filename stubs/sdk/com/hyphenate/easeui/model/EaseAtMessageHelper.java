package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Stand-in for EaseUI's EaseAtMessageHelper: the chat screen's at-list of mentioned group members (or "ALL"), and "@me" messages. */
public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();
    private static final Pattern AT_ALL = Pattern.compile("@(all|所有人)(?!\\w)", Pattern.CASE_INSENSITIVE);
    private final List<String> toAtUserList = new ArrayList<>();

    public static EaseAtMessageHelper get() {
        return instance;
    }

    /** The chat screen puts each group member it mentions, or "ALL" for "@all", on the at-list. */
    public synchronized void addAtUser(String username) {
        if (!toAtUserList.contains(username)) toAtUserList.add(username);
    }

    public synchronized void cleanToAtUserList() {
        toAtUserList.clear();
    }

    /** Whether the text still mentions someone on the at-list; nothing counts when the list is empty. */
    public synchronized boolean containsAtUsername(String content) {
        return !getAtMessageUsernames(content).isEmpty()
                || toAtUserList.contains(EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL) && containsAtAll(content);
    }

    public boolean containsAtAll(String content) {
        return AT_ALL.matcher(content).find();
    }

    /** The users on the at-list that the text mentions as "@username" or "@nickname". */
    public synchronized List<String> getAtMessageUsernames(String content) {
        List<String> usernames = new ArrayList<>();
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        for (String member : toAtUserList) {
            EaseUser user = provider == null ? null : provider.getUser(member);
            String nick = user == null ? member : user.getNick();
            if (!member.equals(EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL) && (mentions(content, member) || mentions(content, nick))) {
                usernames.add(member);
            }
        }
        return usernames;
    }

    private static boolean mentions(String content, String name) {
        return Pattern.compile("@" + Pattern.quote(name) + "(?!\\w)").matcher(content).find();
    }

    public JSONArray atListToJsonArray(List<String> atList) {
        return new JSONArray(atList);
    }

    /** A group message whose at-list is "ALL" or names the current user. */
    public boolean isAtMeMsg(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null || message.getChatType() == EMMessage.ChatType.Chat) return false;
        String all = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG, null);
        if (all != null) return all.equalsIgnoreCase(EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL);
        try {
            JSONArray atList = message.getJSONArrayAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG);
            for (int i = 0; i < atList.length(); i++) {
                if (me.equalsIgnoreCase(atList.optString(i))) return true;
            }
        } catch (HyphenateException e) {
            // no at-list: not an @ message
        }
        return false;
    }
}
