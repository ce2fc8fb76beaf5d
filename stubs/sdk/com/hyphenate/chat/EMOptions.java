package com.hyphenate.chat;

/** Stand-in for the Hyphenate IM SDK's EMOptions: the client options the app sets at init. */
public class EMOptions {
    // options have no effect in this stand-in

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setRequireAck(boolean requireAck) {
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
    }

    public void setRequireServerAck(boolean requireServerAck) {
    }

    public void setSortMessageByServerTime(boolean sortMessageByServerTime) {
    }

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
    }

    public void setAutoAcceptGroupInvitation(boolean autoAcceptGroupInvitation) {
    }

    public void setDeleteMessagesAsExitGroup(boolean deleteMessagesAsExitGroup) {
    }

    public void allowChatroomOwnerLeave(boolean allow) {
    }
}
