/*
 * Builds a row of equal-width tabs from items added beforehand and swaps fragments in a container
 * of the hosting activity. Call setContainerId, setColors and addItem for each tab before build.
 * build creates the views and an empty fragment slot per tab. select, run by build and by tab
 * taps, hides the current fragment and adds or shows the chosen one in one transaction, then
 * repaints the icons and title colours. The parallel lists share indexes, one entry per addItem
 * call.
 */
package com.velnotor.naming.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tabs. Each tap shows that tab's fragment in the container, made once and then shown or
 * hidden; the chosen tab takes its selected icon and colour. build() shows the first tab.
 */
public class BottomBar extends LinearLayout {
    private int containerId;
    private int normalColor;
    private int selectedColor;
    private final List<Class> fragmentClasses = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final List<Integer> selectedIcons = new ArrayList<>();
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();
    /**
     * One slot per tab, filled lazily by select; a created fragment is kept, so its state survives
     * tab switches.
     */
    private Fragment[] fragments;
    /**
     * Stays -1 until the first select, so nothing is hidden then.
     */
    private int currentIndex = -1;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it cannot read, such as "#12345";
     * "#RRGGBB" and "#AARRGGBB" both work.
     */
    public void setColors(String normal, String selected) {
        normalColor = Color.parseColor(normal);
        selectedColor = Color.parseColor(selected);
    }

    public void addItem(Class fragment, String title, int icon, int selectedIcon) {
        fragmentClasses.add(fragment);
        titles.add(title);
        icons.add(icon);
        selectedIcons.add(selectedIcon);
    }

    public void build() {
        fragments = new Fragment[fragmentClasses.size()];
        for (int i = 0; i < fragmentClasses.size(); i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView iconView = new ImageView(getContext());
            TextView titleView = new TextView(getContext());
            titleView.setText(titles.get(i));
            titleView.setGravity(Gravity.CENTER);
            // A height of 0 with weight 1 lets the icon take the height left over above the title.
            item.addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            item.addView(titleView);
            iconViews.add(iconView);
            titleViews.add(titleView);
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // A width of 0 with weight 1 gives every tab the same share of the bar's width.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Needs at least one item, since select(0) indexes the fragment array.
        select(0);
    }

    private void select(int index) {
        // Tapping the tab already showing does nothing, so no empty transaction is committed.
        if (index == currentIndex) {
            return;
        }
        // The bar must live in a FragmentActivity, or this cast fails.
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentIndex >= 0) {
            transaction.hide(fragments[currentIndex]);
        }
        if (fragments[index] == null) {
            fragments[index] = Fragment.instantiate(getContext(), fragmentClasses.get(index).getName());
            // The title doubles as the fragment's tag.
            transaction.add(containerId, fragments[index], titles.get(index));
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        currentIndex = index;
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setImageResource(i == index ? selectedIcons.get(i) : icons.get(i));
            titleViews.get(i).setTextColor(i == index ? selectedColor : normalColor);
        }
    }
}
