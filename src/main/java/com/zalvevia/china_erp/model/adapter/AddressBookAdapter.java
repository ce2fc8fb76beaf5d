/*
 * Feeds a ListView with AddressBook entries, and each row shows one person's name, job title and
 * phone number. Rows are recycled through convertView. The adapter holds the list it was given,
 * not a copy, so later changes to that list appear once the view is refreshed.
 */
package com.zalvevia.china_erp.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.model.bean.AddressBook;

import java.util.List;

/**
 * 通讯录列表：姓名、职务、电话
 */
public class AddressBookAdapter extends BaseAdapter {

    private List<AddressBook> mDatas;
    private Context mContext;

    public AddressBookAdapter(List<AddressBook> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AddressBook getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so an id does not follow its entry when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the item layout's own layout params apply.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_book, parent, false);
        }
        // A recycled row keeps its old texts, so all three fields are set on every call.
        AddressBook addressBook = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.id_ab_name)).setText(addressBook.getName());
        ((TextView) convertView.findViewById(R.id.id_ab_job)).setText(addressBook.getEtJobTitle());
        ((TextView) convertView.findViewById(R.id.id_ab_phone)).setText(addressBook.getCellnum());
        return convertView;
    }
}
