/*
 * Shows a grid of work entries from Constant.WORK_TITLES and WORK_IMGS and opens the one tapped.
 * The adapter and the click handler both use the grid position as an index into these parallel
 * Constant arrays; two titles open native sign-in screens and every other entry opens a web page
 * intent for the URL at the same position.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.AtteSignActivity;
import com.zalvevia.china_erp.control.home.VisitSignActivity;
import com.zalvevia.china_erp.control.home.staticutil.staticutils;
import com.zalvevia.china_erp.model.constants.Constant;

/**
 * Class Note:
 * 1.工作页面，显示 Constant.WORK_TITLES 中的工作入口
 */
public class MyWorkFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View mView;
    private GridView mWorkGrid;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_work, null);
        initViews();
        return mView;
    }

    private void initViews() {
        mContext = getActivity();
        mWorkGrid = (GridView) mView.findViewById(R.id.id_work_grid);
        mWorkGrid.setAdapter(new WorkAdapter());
        mWorkGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch is by title text, so a changed sign-in title falls into the web branch;
        // WORK_URLS needs an entry at every position whose title is not one of the two sign-in
        // titles.
        switch (Constant.WORK_TITLES[position]) {
            case "拜访签到":
                mContext.startActivity(new Intent(mContext, VisitSignActivity.class));
                break;
            case "考勤签到":
                mContext.startActivity(new Intent(mContext, AtteSignActivity.class));
                break;
            default:
                mContext.startActivity(staticutils.getWebActIntent(Constant.WORK_URLS[position], mContext));
                break;
        }
    }

    /**
     * 工作入口适配器：图标 + 标题
     */
    private class WorkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count comes from titles alone, so WORK_IMGS must have at least as many entries
            // as WORK_TITLES for getView to find an image at each position.
            return Constant.WORK_TITLES.length;
        }

        @Override
        public Object getItem(int position) {
            return Constant.WORK_TITLES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated once per row and reused; image and title are both set on every call, so
                // a recycled cell keeps no earlier content.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.id_work_img)).setImageResource(Constant.WORK_IMGS[position]);
            ((TextView) convertView.findViewById(R.id.id_work_title)).setText(Constant.WORK_TITLES[position]);
            return convertView;
        }
    }
}
