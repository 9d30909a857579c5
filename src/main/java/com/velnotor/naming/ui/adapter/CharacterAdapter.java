/*
 * Binds a list of Category models to numbered rows in a RecyclerView, splitting each full name
 * into single characters and placing them in four fixed slots. onCreateViewHolder inflates a row,
 * registers the adapter as that row's click listener and caches its views in CharacterHolder.
 * onBindViewHolder clears those views, fills slots according to name length and looks up each
 * character in the category's word map through hasEntry. The bound position is stored as the row's
 * tag, and onClick reads it back to report taps to the listener given to setOnItemClickListener.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotor.naming.R;
import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;

import java.util.List;

/**
 * Numbered rows, one per Category, showing each character of its full name in one of four slots
 * together with its word-map entry.
 */
public class CharacterAdapter extends RecyclerView.Adapter<CharacterAdapter.CharacterHolder> implements View.OnClickListener {

    /**
     * The caller's list is kept by reference, not copied. It may be null, in which case
     * getItemCount reports zero rows and binding only sets the row tag.
     */
    private List<Model> items;
    /**
     * Null until setOnItemClickListener is called; onClick ignores taps while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public CharacterAdapter(List<Model> items) {
        this.items = items;
    }

    // 1-based index padded to three digits
    public static String formatIndex(int index) {
        // Shifting first means position 0 shows "001", position 9 shows "010" and position 99
        // shows "100". From position 999 up, the result has four or more digits with no padding.
        index++;
        if (index < 10) {
            return "00" + index;
        } else if (index < 100) {
            return "0" + index;
        } else {
            return "" + index;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag is the position stored at the end of onBindViewHolder, so the listener gets
            // the position the row had when it was last bound.
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(CharacterHolder holder, int position) {
        if (items != null) {
            // formatIndex turns the zero-based position into the visible row number, e.g. position
            // 4 shows "005".
            holder.index.setText(formatIndex(position));

            // Items must all be Category. The first character always goes to char1 and the
            // last always to char4.
            Category category = (Category) items.get(position);
            // Every slot starts empty, so a recycled row shows nothing of the row bound before.
            for (TextView view : new TextView[] {holder.char1, holder.char2, holder.char3, holder.char4,
                    holder.pinyin1, holder.pinyin2, holder.pinyin3, holder.pinyin4,
                    holder.meaning1, holder.meaning2, holder.meaning3, holder.meaning4}) {
                view.setText("");
            }
            // Two characters skip the middle slots and the second character goes to char4. row2 is
            // removed from layout with GONE, while row3 is only INVISIBLE and so keeps its space.
            if (category.getFullName().length() == 2) {
                String tmp = category.getFullName().substring(0, 1);
                holder.char1.setText(tmp);
                // The pinyin and meaning views get the entry's getCharacter() and getTone(); when
                // the map has no entry for the character they stay empty.
                if (hasEntry(category, tmp)) {
                    holder.pinyin1.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning1.setText(category.getWordMap().get(tmp).getTone());
                }
                holder.row2.setVisibility(View.GONE);
                holder.row3.setVisibility(View.INVISIBLE);
                tmp = category.getFullName().substring(1, 2);
                holder.char4.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin4.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning4.setText(category.getWordMap().get(tmp).getTone());
                }
            }
            // Three characters fill slots 1, 3 and 4, with row2 hidden and row3 shown; e.g. the name
            // "ABC" puts A in char1, B in char3, C in char4.
            if (category.getFullName().length() == 3) {
                String tmp = category.getFullName().substring(0, 1);
                holder.char1.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin1.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning1.setText(category.getWordMap().get(tmp).getTone());
                }
                holder.row2.setVisibility(View.GONE);
                holder.row3.setVisibility(View.VISIBLE);
                tmp = category.getFullName().substring(1, 2);
                holder.char3.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin3.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning3.setText(category.getWordMap().get(tmp).getTone());
                }
                tmp = category.getFullName().substring(2, 3);
                holder.char4.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin4.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning4.setText(category.getWordMap().get(tmp).getTone());
                }
            }
            // Four characters fill the slots in order and make both rows visible, e.g. "ABCD" puts
            // A, B, C and D in char1 to char4. A name of any other length matches none of the
            // three branches, so its slots stay cleared and row2 and row3 keep the visibility from
            // the holder's previous binding.
            if (category.getFullName().length() == 4) {
                String tmp = category.getFullName().substring(0, 1);
                holder.char1.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin1.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning1.setText(category.getWordMap().get(tmp).getTone());
                }
                holder.row2.setVisibility(View.VISIBLE);
                tmp = category.getFullName().substring(1, 2);
                holder.char2.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin2.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning2.setText(category.getWordMap().get(tmp).getTone());
                }
                holder.row3.setVisibility(View.VISIBLE);
                tmp = category.getFullName().substring(2, 3);
                holder.char3.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin3.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning3.setText(category.getWordMap().get(tmp).getTone());
                }
                tmp = category.getFullName().substring(3, 4);
                holder.char4.setText(tmp);
                if (hasEntry(category, tmp)) {
                    holder.pinyin4.setText(category.getWordMap().get(tmp).getCharacter());
                    holder.meaning4.setText(category.getWordMap().get(tmp).getTone());
                }
            }
        }

        // The tag is set even when items is null, so every bound row carries the position that
        // onClick reads back.
        holder.itemView.setTag(position);
    }

    @Override
    public CharacterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492934, parent, false);
        // The adapter itself handles clicks for each inflated row, dispatching them through
        // onClick.
        view.setOnClickListener(this);
        return new CharacterHolder(view);
    }

    /**
     * Returns true only when the category, its word map and the map's value for the one-character
     * key are all non-null. The bind code calls it before each get, so the two getters are never
     * called on a null entry.
     */
    private boolean hasEntry(Category category, String tmp) {
        if (category == null) {
            return false;
        }
        if (category.getWordMap() == null) {
            return false;
        }
        return category.getWordMap().get(tmp) != null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not repeat findViewById
     * lookups. row2 and row3 are plain Views whose visibility onBindViewHolder switches according
     * to name length.
     */
    public static class CharacterHolder extends RecyclerView.ViewHolder {

        public TextView char1, char2, char3, char4;
        public TextView pinyin1, pinyin2, pinyin3, pinyin4;
        public TextView meaning1, meaning2, meaning3, meaning4;
        public TextView index;
        public View row2, row3;

        public CharacterHolder(View itemView) {
            super(itemView);

            index = (TextView) itemView.findViewById(R.id.item_character_index);
            char1 = (TextView) itemView.findViewById(R.id.item_character_char1);
            pinyin1 = (TextView) itemView.findViewById(R.id.item_character_pinyin1);
            meaning1 = (TextView) itemView.findViewById(R.id.item_character_meaning1);
            row2 = itemView.findViewById(R.id.item_character_row2);
            char2 = (TextView) itemView.findViewById(R.id.item_character_char2);
            pinyin2 = (TextView) itemView.findViewById(R.id.item_character_pinyin2);
            meaning2 = (TextView) itemView.findViewById(R.id.item_character_meaning2);
            row3 = itemView.findViewById(R.id.item_character_row3);
            char3 = (TextView) itemView.findViewById(R.id.item_character_char3);
            pinyin3 = (TextView) itemView.findViewById(R.id.item_character_pinyin3);
            meaning3 = (TextView) itemView.findViewById(R.id.item_character_meaning3);
            char4 = (TextView) itemView.findViewById(R.id.item_character_char4);
            pinyin4 = (TextView) itemView.findViewById(R.id.item_character_pinyin4);
            meaning4 = (TextView) itemView.findViewById(R.id.item_character_meaning4);
        }
    }

    /**
     * Receives the tapped row view and the position that row was last bound to.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
