/*
 * Collects a group name and creates an IM group with it, returning RESULT_OK to the caller on
 * success. A blank name sets an error on the field, and a creation failure shows a toast and keeps
 * the screen open.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;
import com.zalvevia.china_erp.R;

/**
 * 新建群聊，由 GroupsActivity 以 startActivityForResult 打开
 */
public class NewGroupActivity extends Activity implements View.OnClickListener {
    private EditText mGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        mGroupName = (EditText) findViewById(R.id.id_newGroup_name);
        findViewById(R.id.id_newGroup_back).setOnClickListener(this);
        findViewById(R.id.id_newGroup_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_newGroup_back:
                finish();
                break;
            case R.id.id_newGroup_create:
                createGroup();
                break;
            default:
                break;
        }
    }

    private void createGroup() {
        String name = mGroupName.getText().toString().trim();
        // The name is trimmed first, so one made only of spaces is rejected.
        if (TextUtils.isEmpty(name)) {
            mGroupName.setError("请输入群组名称");
            return;
        }
        try {
            // Empty description, no initial members, empty reason and default options; a
            // HyphenateException from the call is caught below and the screen stays open.
            EMClient.getInstance().groupManager().createGroup(name, "", new String[0], "",
                    new EMGroupManager.EMGroupOptions());
            // RESULT_OK tells the opener a group was created; the back button finishes without
            // setting a result.
            setResult(RESULT_OK);
            finish();
        } catch (HyphenateException e) {
            e.printStackTrace();
            Toast.makeText(this, "创建群组失败", Toast.LENGTH_SHORT).show();
        }
    }
}
