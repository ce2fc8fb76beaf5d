/*
 * Shows the IM conversation list and keeps it and the home unread badge current. refresh()
 * rebuilds mConversations from the chat manager, sorts it newest first, notifies
 * ConversationAdapter, swaps the list and empty views, and writes the unread total to
 * HomeActivity.mUnMsg. It runs on resume, when the fragment is shown again, and on the UI thread
 * whenever the message listener registered in onCreateView reports new messages; the listener is
 * removed in onDestroyView. Tapping a row opens ECChatActivity with the conversation id and a
 * numeric chat type from getChatType.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUtils;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.HomeActivity;
import com.zalvevia.china_erp.control.oldAcy.ECChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class Note:
 * 1.消息页面，显示环信会话列表
 */
public class EaseChatFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    private Context mContext;
    private ConversationAdapter mAdapter;
    /**
     * Backs both the adapter and item clicks; refresh() clears and refills this same list object,
     * so the adapter always reads the current contents.
     */
    private List<EMConversation> mConversations = new ArrayList<>();

    /**
     * 收到新消息时刷新列表
     */
    private EMMessageListener mMessageListener = new EMMessageListener() {
        // Only onMessageReceived acts; the other callbacks are empty, so read, delivery, command
        // and change events do not refresh the list.
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // getActivity() is null once the fragment is detached, and then the refresh is
            // skipped; otherwise refresh() is posted to the UI thread because it updates views.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ease_chat, null);
        mContext = getActivity();
        mListView = (ListView) mView.findViewById(R.id.id_conversation_list);
        mEmptyView = (TextView) mView.findViewById(R.id.id_conversation_empty);
        mAdapter = new ConversationAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Registered here and removed in onDestroyView, so each created view holds one listener;
        // the list itself is first filled by onResume, not here.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide/show transaction calls onHiddenChanged but not onResume, so the list is refreshed
        // here when the fragment becomes visible again.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onDestroyView();
    }

    /**
     * 重新读取会话，按最后一条消息时间倒序，并更新未读总数
     */
    private void refresh() {
        mConversations.clear();
        int unread = 0;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without a last message are dropped, which lets the comparator and
            // getView call getLastMessage() without a null check; their unread counts are left out
            // of the total too.
            if (conversation.getLastMessage() != null) {
                mConversations.add(conversation);
                unread += conversation.getUnreadMsgCount();
            }
        }
        Collections.sort(mConversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                long l = lhs.getLastMessage().getMsgTime();
                long r = rhs.getLastMessage().getMsgTime();
                // Descending by message time: with lhs at 200 and rhs at 100 this returns -1, so
                // the newer conversation sorts first; equal times keep their order because
                // Collections.sort is stable.
                return l == r ? 0 : (l > r ? -1 : 1);
            }
        });
        // Notified only after sorting, so adapter positions and onItemClick positions refer to the
        // same order.
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mConversations.isEmpty() ? View.GONE : View.VISIBLE);

        // The badge is a static view on the home activity and may be null; with conversations
        // holding 3 and 2 unread it shows "5", and at 0 it becomes invisible while keeping its
        // space.
        if (HomeActivity.mUnMsg != null) {
            HomeActivity.mUnMsg.setText(String.valueOf(unread));
            HomeActivity.mUnMsg.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 会话类型：1 单聊，2 群聊，3 聊天室
     */
    private static int getChatType(EMConversation conversation) {
        // These numbers match what ECChatActivity reads from the chatType extra: 2 becomes
        // GroupChat, 3 ChatRoom, and anything else a one-to-one chat.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            return 2;
        } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
            return 3;
        }
        return 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EMConversation conversation = mConversations.get(position);
        Intent intent = new Intent(mContext, ECChatActivity.class);
        // The conversation id is passed as userId; ECChatActivity pairs it with the chat type to
        // reopen the same conversation.
        intent.putExtra("userId", conversation.conversationId());
        intent.putExtra("chatType", getChatType(conversation));
        startActivity(intent);
    }

    /**
     * 会话列表适配器：名称、最后一条消息、时间、未读数
     */
    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below, including the unread badge visibility, is
            // set for each position and a reused row keeps no old values.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conversation, parent, false);
            }
            // getLastMessage() is non-null here because refresh() keeps only conversations that
            // have one.
            EMConversation conversation = mConversations.get(position);
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            ((TextView) convertView.findViewById(R.id.id_conversation_name)).setText(ECChatActivity.getPeerName(mContext, conversation.conversationId(), getChatType(conversation)));
            ((TextView) convertView.findViewById(R.id.id_conversation_msg)).setText(EaseCommonUtils.getMessageDigest(last, mContext));
            ((TextView) convertView.findViewById(R.id.id_conversation_time)).setText(EaseUtils.getData(last.getMsgTime()));
            TextView unreadTv = (TextView) convertView.findViewById(R.id.id_conversation_unread);
            unreadTv.setText(String.valueOf(unread));
            unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
