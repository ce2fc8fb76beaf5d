package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Hyphenate IM SDK's EMGroupManager: the in-memory server's groups and the signed-in user's joined list. */
public class EMGroupManager {
    public static class EMGroupOptions {
    }

    private final EMClient client;
    private final Map<String, EMGroup> serverGroups = new LinkedHashMap<>();
    private final List<EMGroup> joinedGroups = new ArrayList<>();
    private final Set<String> blocked = new HashSet<>(); // "user/groupId"
    private long nextId = System.currentTimeMillis();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** The joined groups: always the same live list, updated in place. */
    public List<EMGroup> getAllGroups() {
        return joinedGroups;
    }

    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        requireSignedIn();
        loadAllGroups();
        return joinedGroups;
    }

    public synchronized void loadAllGroups() {
        String user = client.getCurrentUser();
        joinedGroups.clear();
        for (EMGroup group : serverGroups.values()) {
            if (group.members.contains(user)) joinedGroups.add(group);
        }
    }

    public synchronized EMGroup getGroup(String groupId) {
        return serverGroups.get(groupId);
    }

    public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                                            EMGroupOptions option) throws HyphenateException {
        // Here desc, reason and option are ignored, and each listed member joins at once. The SDK
        // instead sends invitations and applies the group options.
        EMGroup group = new EMGroup(String.valueOf(nextId++), groupName, requireSignedIn());
        for (String member : allMembers) {
            if (!group.members.contains(member)) group.members.add(member);
        }
        serverGroups.put(group.getGroupId(), group);
        joinedGroups.add(group);
        return group;
    }

    public synchronized void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        String user = requireSignedIn();
        EMGroup group = requireGroup(groupId);
        if (!user.equals(group.getOwner())) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner may rename the group");
        }
        group.groupName = changedGroupName;
    }

    public synchronized void blockGroupMessage(String groupId) throws HyphenateException {
        blocked.add(requireSignedIn() + "/" + requireGroup(groupId).getGroupId());
    }

    public synchronized void unblockGroupMessage(String groupId) throws HyphenateException {
        blocked.remove(requireSignedIn() + "/" + requireGroup(groupId).getGroupId());
    }

    /** Whether a message to this group reaches this member (a member who has not blocked it). */
    synchronized boolean receives(String groupId, String user) {
        EMGroup group = serverGroups.get(groupId);
        return group != null && group.members.contains(user) && !blocked.contains(user + "/" + groupId);
    }

    private String requireSignedIn() throws HyphenateException {
        String user = client.signedInUser();
        if (user == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "not signed in");
        return user;
    }

    private EMGroup requireGroup(String groupId) throws HyphenateException {
        EMGroup group = serverGroups.get(groupId);
        if (group == null) throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        return group;
    }
}
