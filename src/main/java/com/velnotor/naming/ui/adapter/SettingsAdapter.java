/*
 * Binds a list of SettingItem rows to item_setting views and reports row clicks. One click
 * listener, the adapter itself, is set on each row view when the view is created. Binding stores
 * the row's position in the view's tag, and onClick reads it back and passes it to the
 * OnItemClickListener. A null list shows no rows.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.SettingItem;

import java.util.List;

/**
 * Rows of the 我的 tab, each a title with its subtitle.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingHolder> implements View.OnClickListener {

    /**
     * The list is held, not copied: changes the caller makes show up once the RecyclerView is
     * notified.
     */
    private List<SettingItem> items;
    private OnItemClickListener onItemClickListener;

    public SettingsAdapter(List<SettingItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before a listener is set are dropped.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, int position) {
        if (items != null) {
            SettingItem item = items.get(position);
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getSubtitle());
        }

        // Set on every bind so onClick's (int) cast gets this row's position.
        holder.itemView.setTag(position);
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
        // Set once per created view; recycled views keep it, so binding only has to refresh the
        // tag.
        view.setOnClickListener(this);
        return new SettingHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class SettingHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;

        public SettingHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.setting_title);
            subtitle = (TextView) itemView.findViewById(R.id.setting_subtitle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
