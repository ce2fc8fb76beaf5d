package com.hyphenate.easeui.domain;

/** Stand-in for EaseUI's EaseUser: an IM user with nickname and the initial letter lists sort by. */
public class EaseUser {
    private final String username;
    private String nick;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The nickname, or the user name when none is set. */
    public String getNick() {
        return nick != null ? nick : username;
    }

    public String getNickname() {
        return getNick();
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
