/*
 * Shows Candidate entries as rows whose title is the candidate's code, with an optional subtitle
 * holding its name. When a name is present the subtitle is shown and the divider hidden; otherwise
 * the divider is shown and the subtitle removed. Each row is tagged with its bound position, which
 * onClick passes to the OnItemClickListener when one is set.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.Candidate;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> implements View.OnClickListener {

    private List<Candidate> items;
    private OnItemClickListener onItemClickListener = null;

    public TitleAdapter(List<Candidate> items) {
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
    public void onBindViewHolder(TitleHolder holder, int position) {
        if (items != null) {
            Candidate candidate = items.get(position);
            holder.title.setText(candidate.getCode());
            // TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle. Each
            // branch sets the visibility of both the subtitle and the divider, so a recycled row
            // never carries over the previous candidate's layout.
            if (!TextUtils.isEmpty(candidate.getName())) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(candidate.getName());

                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);

                // GONE removes the subtitle from layout rather than leaving a blank gap under the
                // title.
                holder.subtitle.setVisibility(View.GONE);
            }
        }
        // The tag is set even when items is null, so onClick can read a position from any bound
        // row.
        holder.itemView.setTag(position);
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492932, parent, false);
        view.setOnClickListener(this);
        return new TitleHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public View divider;

        public TitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_content);
            subtitle = (TextView) itemView.findViewById(R.id.title_pinyin);
            divider = itemView.findViewById(R.id.title_divider);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
