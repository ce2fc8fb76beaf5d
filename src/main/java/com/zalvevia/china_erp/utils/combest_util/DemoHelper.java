/*
 * Eagerly created singleton. When the IM client has a saved login, it loads stored groups and
 * conversations from local storage so those lists are filled at startup.
 */
package com.zalvevia.china_erp.utils.combest_util;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * 环信：应用启动时，若已登录过则加载本地的群组和会话
 */
public class DemoHelper {

    private static DemoHelper instance = new DemoHelper();

    public static DemoHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        // With no earlier login, nothing is loaded.
        if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
        }
    }
}
