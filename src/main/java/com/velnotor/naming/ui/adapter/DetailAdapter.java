/*
 * Lists UserInfo records as rows showing the goods description, an expiry status and four detail
 * fields. onCreateViewHolder inflates a row, makes the adapter its click listener and caches its
 * text views in DetailHolder. onBindViewHolder fills those views from the record at that position
 * and tags the row with the position. onClick reads that tag back and forwards it to the
 * OnItemClickListener if one is set.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.UserInfo;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailHolder> implements View.OnClickListener {

    private List<Model> items;
    private OnItemClickListener onItemClickListener = null;

    public DetailAdapter(List<Model> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        if (items != null) {
            // Items must all be UserInfo, or this cast fails.
            UserInfo userInfo = (UserInfo) items.get(position);
            holder.name.setText(userInfo.getGoodsDesc());
            // The status text is one of two string resources, chosen by isExpired. Both branches
            // set it, so a recycled row never keeps the previous record's status.
            if (userInfo.isExpired()) {
                holder.status.setText(2131624033);
            } else {
                holder.status.setText(2131624032);
            }
            // detailA to detailD take, in order, the order number, the creation time, the
            // formatted amount and the expiry time.
            holder.detailA.setText(userInfo.getOrderNo());
            holder.detailB.setText(userInfo.getCreateTime());
            holder.detailC.setText(userInfo.getFormattedAmount());
            holder.detailD.setText(userInfo.getExpireTime());
        }

        // The tag is set even if items is null, so onClick can read a position from any bound row.
        holder.itemView.setTag(position);
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492935, parent, false);
        view.setOnClickListener(this);
        return new DetailHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class DetailHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView status;
        public TextView detailA;
        public TextView detailB;
        public TextView detailC;
        public TextView detailD;

        public DetailHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.detail_name);
            status = (TextView) itemView.findViewById(R.id.detail_status);
            detailA = (TextView) itemView.findViewById(R.id.detail_a);
            detailB = (TextView) itemView.findViewById(R.id.detail_b);
            detailC = (TextView) itemView.findViewById(R.id.detail_c);
            detailD = (TextView) itemView.findViewById(R.id.detail_d);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
