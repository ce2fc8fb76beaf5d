/*
 * Shows one IM conversation and sends text messages into it. onCreate turns the chatType extra
 * into a conversation type, fetches or creates the conversation, and registers a listener that
 * reloads the list on the UI thread when messages arrive; onDestroy removes it. refresh() copies
 * the conversation's messages into mMessages, marks them all read and redraws, and also runs after
 * each send. sendText collects @-mention targets for group chats before choosing between an @
 * message and a plain text message, and getPeerName is shared with the conversation list to label
 * rows.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUtils;
import com.hyphenate.easeui.utils.SPUtils;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.utils.ChatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 * extras: userId 用户或群组id；chatType 1 单聊(默认) 2 群聊 3 聊天室
 */
public class ECChatActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private String mUserId;
    private int mChatType;
    private EMConversation mConversation;
    private List<EMMessage> mMessages = new ArrayList<>();
    private ListView mListView;
    private EditText mInput;
    private MessageAdapter mAdapter;

    /**
     * 收到本会话的消息时刷新
     */
    private EMMessageListener mMessageListener = new EMMessageListener() {
        // Any incoming message triggers this, and refresh() reloads only this conversation.
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecchat);
        mContext = this;
        mUserId = getIntent().getStringExtra("userId");
        // An absent extra defaults to 1, a one-to-one chat; 2 and 3 map to group and chat room
        // below, and any other value also stays one-to-one.
        mChatType = getIntent().getIntExtra("chatType", 1);

        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        if (mChatType == 2) {
            type = EMConversation.EMConversationType.GroupChat;
        } else if (mChatType == 3) {
            type = EMConversation.EMConversationType.ChatRoom;
        }
        // Passing true creates the conversation locally when none exists, so mConversation is
        // usable for a first chat.
        mConversation = EMClient.getInstance().chatManager().getConversation(mUserId, type, true);

        ((TextView) findViewById(R.id.id_chat_title)).setText(getPeerName(mContext, mUserId, mChatType));
        findViewById(R.id.id_chat_back).setOnClickListener(this);
        findViewById(R.id.id_chat_send).setOnClickListener(this);
        mInput = (EditText) findViewById(R.id.id_chat_input);
        mListView = (ListView) findViewById(R.id.id_chat_list);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);

        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        // Runs after the adapter is set because refresh() notifies it.
        refresh();
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onDestroy();
    }

    /**
     * 对方名称：群名，或保存的昵称，没有时用id
     */
    public static String getPeerName(Context context, String userId, int chatType) {
        String name = null;
        // Group names come from the locally known group; chat rooms and groups not found fall back
        // to the id. One-to-one names are looked up by the lower-cased id, so "AB12" and "ab12"
        // share one entry.
        if (chatType == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
            if (group != null) {
                name = group.getGroupName();
            }
        } else if (chatType == 1) {
            name = SPUtils.getStringUserName(context, userId.toLowerCase());
        }
        return TextUtils.isEmpty(name) ? userId : name;
    }

    /**
     * 重新读取会话消息并标记为已读
     */
    private void refresh() {
        mMessages.clear();
        // Takes the messages the conversation currently holds, replacing the previous list
        // contents.
        mMessages.addAll(mConversation.getAllMessages());
        // Opening or refreshing the chat clears its unread count, which the conversation list
        // picks up on its next refresh.
        mConversation.markAllMessagesAsRead();
        mAdapter.notifyDataSetChanged();
    }

    private void sendText() {
        String content = mInput.getText().toString();
        // Whitespace-only input is ignored and the field left as is; any other input is sent
        // untrimmed.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        // The helper keeps a shared list of @ targets, so it is cleared after every send to keep
        // one message's mentions out of the next.
        EaseAtMessageHelper atHelper = EaseAtMessageHelper.get();
        EMGroup group = mChatType == 2 ? EMClient.getInstance().groupManager().getGroup(mUserId) : null;
        if (group != null) {
            // 群聊时把@到的成员放入@列表，@所有人时放入ALL
            EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
            // A member counts as mentioned when "@" is followed by either its id or its nickname;
            // with no profile provider the id is used for both checks.
            for (String member : group.getMembers()) {
                String nick = provider == null ? member : provider.getUser(member).getNick();
                if (content.contains("@" + member) || content.contains("@" + nick)) {
                    atHelper.addAtUser(member);
                }
            }
            // An @-all mention is recorded with the SDK's all-members value in addition to any
            // named members.
            if (atHelper.containsAtAll(content)) {
                atHelper.addAtUser(EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL);
            }
        }
        // The @ path is taken only for a known group whose text mentions someone; chat rooms,
        // one-to-one chats and groups not found locally send plain text with the chat type set
        // from mChatType.
        if (group != null && atHelper.containsAtUsername(content)) {
            ChatUtils.sendAtMessage(mUserId, content);
        } else {
            EMMessage message = EMMessage.createTxtSendMessage(content, mUserId);
            if (mChatType == 2) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            } else if (mChatType == 3) {
                message.setChatType(EMMessage.ChatType.ChatRoom);
            }
            ChatUtils.sendMessage(message);
        }
        atHelper.cleanToAtUserList();
        mInput.setText("");
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_chat_back:
                finish();
                break;
            case R.id.id_chat_send:
                sendText();
                break;
            default:
                break;
        }
    }

    /**
     * 消息列表适配器：发送者、时间和内容
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            EMMessage message = mMessages.get(position);
            String from;
            // Own messages are labelled "我"; others use the stored nickname for the lower-cased
            // sender id, or the raw id when none is stored.
            if (message.direct() == EMMessage.Direct.SEND) {
                from = "我";
            } else {
                from = SPUtils.getStringUserName(mContext, message.getFrom().toLowerCase());
                if (TextUtils.isEmpty(from)) {
                    from = message.getFrom();
                }
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(from + "  " + EaseUtils.getData(message.getMsgTime()));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(EaseCommonUtils.getMessageDigest(message, mContext));
            return convertView;
        }
    }
}
