package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Hyphenate IM SDK's EMGroup: a group chat with its owner and members. */
public class EMGroup {
    private final String groupId;
    private final String owner;
    final List<String> members = new ArrayList<>();
    String groupName;

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        members.add(owner);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** All members, the owner first. */
    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }
}
