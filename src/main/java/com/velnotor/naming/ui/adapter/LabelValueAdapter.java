/*
 * Shows a list of Tuple key/value pairs as rows with a label text and a value text. Binding
 * appends a full-width colon to the key. Each row is tagged with its position, so onClick can hand
 * that position to the OnItemClickListener if one is set.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.Tuple;

import java.util.List;

public class LabelValueAdapter extends RecyclerView.Adapter<LabelValueAdapter.LabelValueHolder> implements View.OnClickListener {

    /**
     * The caller's list is kept by reference; a null list gives zero rows.
     */
    private List<Tuple> items;
    private OnItemClickListener onItemClickListener;

    public LabelValueAdapter(List<Tuple> items) {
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
    public void onBindViewHolder(LabelValueHolder holder, int position) {
        if (items != null) {
            Tuple tuple = items.get(position);
            // For example, a tuple with key "Phone" shows "Phone：" in the label.
            holder.label.setText(tuple.getKey() + "：");
            holder.value.setText(tuple.getValue());
        }

        // The tag is set even when items is null, so onClick always has a position to read from a
        // bound row.
        holder.itemView.setTag(position);
    }

    @Override
    public LabelValueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492937, parent, false);
        view.setOnClickListener(this);
        return new LabelValueHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class LabelValueHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public TextView value;

        public LabelValueHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.ilv_label);
            value = (TextView) itemView.findViewById(R.id.ilv_value);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
