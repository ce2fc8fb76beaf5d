/*
 * Lists the user's chat groups behind two fixed rows: row 0 is a header that cannot be clicked,
 * and row 1 is the "create group chat" entry. ListView positions are therefore two ahead of group
 * indexes. With three groups, getCount returns 5, and row 4 shows the group at index 2.
 */
package com.zalvevia.china_erp.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.zalvevia.china_erp.R;

import java.util.List;

/**
 * 群聊列表：第0行为标题(不可点击)，第1行为"新建群聊"，之后为各群；
 * 群 i 显示在第 i+2 行，getItem(position - 2) 取该行的群
 */
public class GroupAdapter extends ArrayAdapter<EMGroup> {

    private LayoutInflater mInflater;

    public GroupAdapter(Context context, int resource, List<EMGroup> groups) {
        super(context, resource, groups);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The two extra rows are the header and the create entry.
        return super.getCount() + 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, which keeps the header
        // unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.id_group_name);
        if (position == 0) {
            name.setText("群聊");
        } else if (position == 1) {
            name.setText("新建群聊");
        } else {
            // Rows from 2 on map back to group index position - 2.
            name.setText(getItem(position - 2).getGroupName());
        }
        return convertView;
    }
}
