/*
 * Shows the user's chat groups from the Hyphenate SDK in a pull-to-refresh list, and on a tap
 * opens either a chat or the group-creation screen. initViews builds the adapter once from the
 * SDK's group list. After that, refresh() replaces the adapter's contents on every resume and
 * after each successful pull. A pull asks the server for the joined groups on a worker thread,
 * then returns to the UI thread to refresh the list or show a failure toast, and to stop the
 * spinner. Touching the list hides the soft keyboard.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.model.adapter.GroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    public Context mContext;

    //群列表布局
    private ListView mGroupListView;//群聊列表
    private SwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新策略
    private InputMethodManager inputMethodManager;
    private GroupAdapter mGroupAdapter;//适配器

    protected List<EMGroup> mGroupDataList;//群聊数据的集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        initViews();
    }

    private void initViews() {
        mContext = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The list is read here so the adapter has rows before the first onResume, which reads it
        // again.
        mGroupDataList = EMClient.getInstance().groupManager().getAllGroups();

        //列表内容实现
        mGroupListView = (ListView) findViewById(R.id.list);
        // The adapter keeps its own copy, which refresh() replaces with each new list.
        mGroupAdapter = new GroupAdapter(this, 1, new ArrayList<>(mGroupDataList));
        mGroupListView.setAdapter(mGroupAdapter);

        //下拉刷新策略加载
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mGroupListView.setOnItemClickListener(this);
        mGroupListView.setOnTouchListener(this);
    }

    /**
     * This also runs on first display. Each return from a screen started in onItemClick rereads
     * the group list.
     */
    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    /**
     * Clears and re-adds items instead of swapping adapters, so the ListView keeps the same
     * adapter. Both callers run it on the UI thread, which adapter changes require.
     */
    private void refresh() {
        mGroupDataList = EMClient.getInstance().groupManager().getAllGroups();//通过环信SDK获取所有群聊的数据
        mGroupAdapter.clear();
        mGroupAdapter.addAll(mGroupDataList);  //刷新Adapter内部数据并更新界面的显示
    }

    @Override
    public void onRefresh() {
        // The server call blocks, so it runs on its own thread; the list, toast and spinner change on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the server replies. A HyphenateException skips refresh() and
                    // shows the toast instead.
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GroupsActivity.this, R.string.Failed_to_get_group_chat_information, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs after both success and failure, so the spinner always stops.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * List positions are two ahead of adapter items. Position 1 opens group creation, and position
     * 3, for example, opens the chat for adapter item 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // enter group chat
        if(position == 1){
            //创建群聊
            Intent intent = new Intent(GroupsActivity.this, NewGroupActivity.class);
            startActivityForResult(intent, 0);
        }else{
            //进入已存在的群聊
            Intent intent = new Intent(GroupsActivity.this, ECChatActivity.class);
            intent.putExtra("chatType", 2);
            //传递群聊的Id给下一届面
            intent.putExtra("userId", mGroupAdapter.getItem(position-2).getGroupId());
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard on any touch unless the window's soft-input mode is set to hidden.
        // Returning false lets the list still scroll and handle clicks.
        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (GroupsActivity.this.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(GroupsActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
