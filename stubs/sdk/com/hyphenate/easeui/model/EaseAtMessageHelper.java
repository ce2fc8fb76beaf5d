package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Stand-in for EaseUI's EaseAtMessageHelper: "@name" mentions of joined groups' members, "@all", and "@me" messages. */
public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();
    private static final Pattern AT_ALL = Pattern.compile("@(all|所有人)(?!\\w)", Pattern.CASE_INSENSITIVE);

    public static EaseAtMessageHelper get() {
        return instance;
    }

    public boolean containsAtUsername(String content) {
        return containsAtAll(content) || !getAtMessageUsernames(content).isEmpty();
    }

    public boolean containsAtAll(String content) {
        return AT_ALL.matcher(content).find();
    }

    /** The members of the joined groups that the text mentions as "@username" or "@nickname". */
    public List<String> getAtMessageUsernames(String content) {
        List<String> usernames = new ArrayList<>();
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        for (EMGroup group : new ArrayList<>(EMClient.getInstance().groupManager().getAllGroups())) {
            for (String member : group.getMembers()) {
                EaseUser user = provider == null ? null : provider.getUser(member);
                String nick = user == null ? member : user.getNick();
                if (!usernames.contains(member) && (mentions(content, member) || mentions(content, nick))) {
                    usernames.add(member);
                }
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
