/*
 * Shows the app's shortcut entries as two four-column grids: an "added" list that opens pages on
 * tap, and a "not added" list shown only in edit mode. onCreateView inflates the layout and runs
 * initViews, which first calls initDatas to load both lists from SharedPreferences and then builds
 * the two adapters around those same list objects. Moving an entry takes it out of one list,
 * appends it to the other, refreshes both adapters and calls saveDatas, which writes both lists
 * back as JSON under the keys initDatas reads. workEdit toggles edit mode through the shared
 * static flag and the added-list adapter.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.AtteSignActivity;
import com.zalvevia.china_erp.control.home.VisitSignActivity;
import com.zalvevia.china_erp.control.home.WebActivity;
import com.zalvevia.china_erp.model.adapter.QuickNotWorkAdapter;
import com.zalvevia.china_erp.model.adapter.QuickWorkAdapter;
import com.zalvevia.china_erp.model.bean.QuickBean;
import com.zalvevia.china_erp.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Note:
 * 1.此 Fragment 用于显示应用中的快捷入口
 */
public class QuickFragment extends Fragment {
    /**
     * Static, so the adapters can read it; initViews() sets it back to false, because a new view
     * and its adapters start in normal mode. workEdit() flips it and calls changeView() on both
     * branches, so it must stay in step with the adapter's own mode.
     */
    public static boolean isEdit = false;
    private View mView;
    private RecyclerView mNotAddWorkItems;
    private RecyclerView mAddWorkItems;
    /**
     * Parallel to mImgArray: entry i of each forms default shortcut i, and the titles double as
     * the switch keys in complete(), so a renamed title here also needs its case renamed.
     */
    private String[] mTitleArray = {"待审批", "公告", "万年历", "客户档案", "日志", "拜访签到", "考勤签到"};
    private int[] mImgArray = {R.mipmap.work_pending, R.mipmap.work_gonggao, R.mipmap.work_rili, R.mipmap.work_userdata, R.mipmap.work_daylog,
            R.mipmap.work_sign, R.mipmap.work_sign};
    private ArrayList<QuickBean> mNotAddWorkBeans;
    private QuickNotWorkAdapter mNotAddWorkAdapter;
    private LinearLayout mNotAddWorkView;
    private TextView mTitleTv;
    private TextView mEdit;
    private ArrayList<QuickBean> mAddWorkBeans;
    private QuickWorkAdapter mAddWorkAdapter;
    private Context mContext;
    private SharedPreferences mSp;

    /**
     * 创建 View 并初始化控件
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_quick_, null);
        // If the stored JSON fails to parse, the exception is only printed and the view is still
        // returned, with its widgets found but no adapters attached.
        try {
            initViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * 1.初始化控件
     */
    private void initViews() throws JSONException {
        mContext = getActivity();
        isEdit = false;
        // Private preferences file holding the two JSON lists under "ADDWORK" and "NOTADDWORK";
        // saveDatas writes the same keys.
        mSp = mContext.getSharedPreferences("QuickCacheInfo", Context.MODE_PRIVATE);
        mTitleTv = (TextView) mView.findViewById(R.id.id_quick_addTitle);
        mNotAddWorkView = (LinearLayout) mView.findViewById(R.id.id_quick_notAddView);
        mAddWorkItems = (RecyclerView) mView.findViewById(R.id.id_quick_addWorkRcView);
        mNotAddWorkItems = (RecyclerView) mView.findViewById(R.id.id_quick_notAddWorkRcView);
        mEdit = (TextView) mView.findViewById(R.id.id_quick_edit);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workEdit();
            }
        });
        // Must run before the adapters are built, because they are handed mAddWorkBeans and
        // mNotAddWorkBeans, and the callbacks below later mutate those same objects.
        initDatas();
        /*创建已添加的布局部分*/
        mAddWorkAdapter = new QuickWorkAdapter(mContext, mAddWorkBeans, new QuickWorkAdapter.ItemClick() {
            @Override
            public void complete(int position) {
                QuickBean quickBean = mAddWorkBeans.get(position);
                L.d("quickBean.getTitle():  " + quickBean.getTitle());
                // Matching is on the stored title text, which comes back from preferences; a title
                // with no case here falls through and the tap does nothing.
                switch (quickBean.getTitle()) {
                    case "待审批":
                        // WebActivity gets the page to load through the "url" extra, here an HTML
                        // file from the app's assets.
                        Intent intent=new Intent(mContext, WebActivity.class);
                        intent.putExtra("url","file:///android_asset/oa/todo.html");
                        mContext.startActivity(intent);
                        break;
                    case "公告":
                        Intent noticeIntent=new Intent(mContext,WebActivity.class);
                        noticeIntent.putExtra("url","file:///android_asset/oa/send_list.html");
                        mContext.startActivity(noticeIntent);
                        break;
                    case "万年历":
                        Intent calendarIntent=new Intent(mContext, WebActivity.class);
                        calendarIntent.putExtra("url","file:///android_asset/work/calendar.html");
                        mContext.startActivity(calendarIntent);
                        break;


                    case "客户档案":
                        Intent customerFileIntent=new Intent(mContext, WebActivity.class);
                        customerFileIntent.putExtra("url","file:///android_asset/crm/cusFile.html");
                        mContext.startActivity(customerFileIntent);
                        break;



                    case "日志":
                        Intent dailyIntent=new Intent(mContext, WebActivity.class);
                        dailyIntent.putExtra("url","file:///android_asset/work/daily_list.html");
                        mContext.startActivity(dailyIntent);
                        break;


                    // The two sign-in shortcuts open native activities instead of a web page.
                    case "拜访签到":
                        mContext.startActivity(new Intent(mContext, VisitSignActivity.class));
                        break;
                    case "考勤签到":
                        mContext.startActivity(new Intent(mContext, AtteSignActivity.class));
                        break;
                }
            }

            @Override
            public void editor(int position) {
                QuickBean quickBean = mAddWorkBeans.get(position);
                L.d("quickBean.getTitle():  " + quickBean.getTitle());
                // The bean is appended at the end of the not-added list; the full
                // notifyDataSetChanged calls then rebind every row of both grids. Example: added
                // [A, B, C] and editor(1) leaves added [A, C] and puts B last in not-added.
                mNotAddWorkBeans.add(quickBean);
                mNotAddWorkAdapter.notifyItemInserted(0);
                mNotAddWorkAdapter.notifyDataSetChanged();
                mAddWorkBeans.remove(position);
                mAddWorkAdapter.notifyItemRemoved(position);
                mAddWorkAdapter.notifyDataSetChanged();
                // Saving after both lists change keeps the stored pair consistent, so an entry is
                // never stored in both lists or in neither.
                saveDatas();
            }
        });
        mAddWorkItems.setLayoutManager(new GridLayoutManager(mContext, 4));
        mAddWorkItems.setAdapter(mAddWorkAdapter);
        /*创建未添加的布局部分*/
        mNotAddWorkAdapter = new QuickNotWorkAdapter(mContext, mNotAddWorkBeans, new QuickNotWorkAdapter.ItemClick() {
            @Override
            public void onClick(int position) {
                QuickBean quickBean = mNotAddWorkBeans.get(position);
                L.d("quickBean.getTitle():  " + quickBean.getTitle());
                // Mirror of editor(): the tapped entry goes to the end of the added list and is
                // saved at once.
                mAddWorkBeans.add(quickBean);
                mAddWorkAdapter.notifyItemInserted(0);
                mAddWorkAdapter.notifyDataSetChanged();
                mNotAddWorkBeans.remove(position);
                mNotAddWorkAdapter.notifyItemRemoved(position);
                mNotAddWorkAdapter.notifyDataSetChanged();
                saveDatas();
            }
        });
        mNotAddWorkItems.setLayoutManager(new GridLayoutManager(mContext, 4));
        mNotAddWorkItems.setAdapter(mNotAddWorkAdapter);
    }

    /**
     * 初始化数据
     */
    private void initDatas() throws JSONException {
        mAddWorkBeans = new ArrayList<>();
        mNotAddWorkBeans = new ArrayList<>();
        // A missing key reads as "[]", so first launch gives two empty arrays.
        JSONArray AddWorkJa = new JSONArray(mSp.getString("ADDWORK", "[]"));
        JSONArray NotAddWorkJa = new JSONArray(mSp.getString("NOTADDWORK", "[]"));
        // With both stored lists absent or empty (nothing saved yet) the "added" list gets all seven
        // defaults. A user who removed every item keeps them in the stored not-added list. The
        // not-added list is left as stored, empty by default.
        if (AddWorkJa.length() == 0 && NotAddWorkJa.length() == 0) {
            // Relies on mTitleArray and mImgArray having the same length (seven each).
            for (int i = 0; i < mTitleArray.length; i++) {
                JSONObject obj = new JSONObject();
                obj.put("title", mTitleArray[i]);
                obj.put("img", mImgArray[i]);
                AddWorkJa.put(obj);
            }
        }
        for (int i = 0; i < AddWorkJa.length(); i++) {
            JSONObject obj = AddWorkJa.optJSONObject(i);
            String title = obj.optString("title");
            // Images are stored as raw resource id numbers and used as read, so they only match
            // their drawables while the generated R values stay the same.
            int img = obj.optInt("img");
            mAddWorkBeans.add(new QuickBean(title, img));
        }
        for (int i = 0; i < NotAddWorkJa.length(); i++) {
            JSONObject obj = NotAddWorkJa.optJSONObject(i);
            String title = obj.optString("title");
            int img = obj.optInt("img");
            mNotAddWorkBeans.add(new QuickBean(title, img));
        }
    }

    /**
     * 保存两个列表，initDatas() 从同样的键读回
     */
    private void saveDatas() {
        try {
            JSONArray addWorkJa = new JSONArray();
            // Lists are written in their current order, so the order on screen is what initDatas
            // restores.
            for (QuickBean bean : mAddWorkBeans) {
                addWorkJa.put(new JSONObject().put("title", bean.getTitle()).put("img", bean.getImage()));
            }
            JSONArray notAddWorkJa = new JSONArray();
            for (QuickBean bean : mNotAddWorkBeans) {
                notAddWorkJa.put(new JSONObject().put("title", bean.getTitle()).put("img", bean.getImage()));
            }
            // Both keys go in one editor, so they are applied together; apply() writes in the
            // background.
            mSp.edit().putString("ADDWORK", addWorkJa.toString()).putString("NOTADDWORK", notAddWorkJa.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击编辑按钮后执行动作
     */
    public void workEdit() {
        // Leaving edit mode hides the title and the not-added panel. Here changeView runs after
        // isEdit becomes false, while in the other branch it runs before isEdit becomes true, so
        // any code in changeView that reads isEdit sees false both times.
        if (isEdit) {
            mTitleTv.setVisibility(View.GONE);
            mNotAddWorkView.setVisibility(View.GONE);
            mEdit.setText("编辑");
            isEdit = false;
            mAddWorkAdapter.changeView();
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
            mAddWorkAdapter.changeView();
            mNotAddWorkView.setVisibility(View.VISIBLE);
            mEdit.setText("完成");
            isEdit = true;
        }
    }

}
