/*
 * RecyclerView adapter for QuickBean tiles in the quick_item layout, each with a delete button.
 * The static QuickFragment.isEdit flag is read in two places. At bind time it decides the frame
 * and whether the button is shown. At tap time it decides which ItemClick callback gets the
 * position. Callers flip the flag and call changeView so every row rebinds. The list is stored by
 * reference, so the caller's changes to it appear after changeView.
 */
package com.zalvevia.china_erp.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.fragment.QuickFragment;
import com.zalvevia.china_erp.model.bean.QuickBean;

import java.util.ArrayList;

public class QuickWorkAdapter extends RecyclerView.Adapter<QuickWorkAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<QuickBean> mDatas;
    private ItemClick mOnClick;

    public QuickWorkAdapter(Context context, ArrayList<QuickBean> datas, ItemClick onClick) {
        mContext = context;
        mDatas = datas;
        mOnClick = onClick;
    }

    /**
     * Rebinds all rows; needed after isEdit changes, because the tile look is set only while
     * binding.
     */
    public void changeView() {
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.quick_item, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Edit mode shows the frame drawable and the delete button; otherwise resource 0 clears
        // the background and GONE removes the button from layout.
        if (QuickFragment.isEdit) {
            holder.ll.setBackgroundResource(R.drawable.shape_quick_item);
            holder.btn.setVisibility(View.VISIBLE);
        } else {
            holder.ll.setBackgroundResource(0);
            holder.btn.setVisibility(View.GONE);
        }
        holder.title.setText(mDatas.get(position).getTitle());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is checked when the tile is tapped, not when it was bound, so a tap
                // goes to the callback for the current flag even if the row has not been rebound
                // yet.
                if (QuickFragment.isEdit) {
                    mOnClick.editor(position);
                } else {
                    mOnClick.complete(position);
                }
            }
        });
        holder.img.setImageResource(mDatas.get(position).getImage());
        // Always the delete icon; visibility alone tells whether it appears.
        holder.btn.setImageResource(R.mipmap.quick_del);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Looks up the quick_item child views once per inflated row, so binding does not search the
     * view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView title;
        ImageView img;
        ImageView btn;
        RelativeLayout ll;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            title = (TextView) view.findViewById(R.id.quick_text);
            img = (ImageView) view.findViewById(R.id.quick_image);
            btn = (ImageView) view.findViewById(R.id.quick_btn);
            ll = (RelativeLayout) view.findViewById(R.id.quick_rl);
        }
    }

    /**
     * editor gets taps made in edit mode, complete gets taps made otherwise; both receive the
     * position captured at bind time.
     */
    public interface ItemClick {
        public void editor(int position);

        public void complete(int position);
    }
}
