/*
 * Shows a list of Price models as selectable rows, marking the selected row with one icon and the
 * rest with another. The selection lives only in selectedPosition, which onBindViewHolder compares
 * with each position. Changing it through setSelectedPosition does not redraw anything by itself,
 * so icons already shown update only when their rows are next bound. Taps are dispatched by
 * onClick, using the position stored as each row's tag.
 */
package com.velnotor.naming.ui.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.Price;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> implements View.OnClickListener {

    private List<Model> items;
    private OnItemClickListener onItemClickListener = null;
    /**
     * Defaults to 0, so the first row appears selected until another value is set. A value outside
     * the list marks no row.
     */
    private int selectedPosition = 0;

    public ChoiceAdapter(List<Model> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag comes from onBindViewHolder, so this is the row's position at its last
            // binding.
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, int position) {
        if (items != null) {
            // Every item must be a Price, or this cast fails.
            Price item = (Price) items.get(position);
            // checked / unchecked icon for the selected entry
            if (selectedPosition == position) {
                holder.icon.setImageResource(2131558438);
            } else {
                holder.icon.setImageResource(2131558437);
            }
            holder.name.setText((item.getLabel()).toString());
            holder.originalPrice.setText(item.getFormattedOriginalPrice());
            // The meaning view carries the formatted total, shown beside the struck-through
            // original price.
            holder.meaning.setText(item.getFormattedTotal());
        }

        // The tag is set even when items is null, so onClick can read a position from any bound
        // row.
        holder.itemView.setTag(position);
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492931,
                parent, false);
        view.setOnClickListener(this);
        return new ChoiceHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ChoiceHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView originalPrice;
        public TextView meaning;

        public ChoiceHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.choice_icon);
            name = (TextView) itemView.findViewById(R.id.choice_name);
            originalPrice = (TextView) itemView.findViewById(R.id.choice_original_price);
            // Applied once when the holder is created, so the strike-through stays through each
            // rebinding of this holder.
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            meaning = (TextView) itemView.findViewById(R.id.choice_meaning);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
