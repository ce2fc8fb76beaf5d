package com.hyphenate.easeui;

/** Stand-in for EaseUI's EaseConstant: the message attribute names the kit uses. */
public class EaseConstant {
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    public static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";
}
