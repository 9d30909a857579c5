/*
 * Shows NameDetailActivity.NamePair entries as two-line rows, with the first part as the title and
 * the second part as the subtitle. Rows are inflated with the adapter as their click listener and
 * are tagged with their position at bind time. onClick forwards that position only when
 * onItemClickListener is non-null.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.ui.NameDetailActivity;

import java.util.List;

public class NameAdapter extends RecyclerView.Adapter<NameAdapter.NameHolder> implements View.OnClickListener {

    private List<NameDetailActivity.NamePair> items;
    private OnItemClickListener onItemClickListener;

    public NameAdapter(List<NameDetailActivity.NamePair> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        if (items != null) {
            NameDetailActivity.NamePair candidate = items.get(position);
            // Both texts are set on every bind, so a recycled row shows only the current pair.
            holder.title.setText(candidate.firstPart);
            holder.subtitle.setText(candidate.secondPart);
        }
        // onClick reads this tag back as the tapped position.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492933, parent, false);
        view.setOnClickListener(this);
        return new NameHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no binding happens.
        return items != null ? items.size() : 0;
    }

    public static class NameHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;

        public NameHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name_title);
            subtitle = (TextView) itemView.findViewById(R.id.name_subtitle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
