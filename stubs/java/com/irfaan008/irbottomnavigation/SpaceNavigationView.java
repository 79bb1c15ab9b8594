// Stand-in for irbottomnavigation's SpaceNavigationView: a row with one clickable item per SpaceItem and a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lays out one equal-width text item per SpaceItem in a horizontal row, puts a "+" centre button
 * before the item at index size/2, and routes taps to the listener as a click or, on the current
 * item, a reselect. The Bundle given to initWithSaveInstanceState is ignored here, unlike the
 * library, which restores the saved selected item from it.
 */
public class SpaceNavigationView extends LinearLayout {

    private ArrayList<SpaceItem> spaceItems = new ArrayList<>();
    private ArrayList<TextView> itemViews = new ArrayList<>();
    private SpaceOnClickListener spaceOnClickListener;
    private int currentSelectedItem = 0;
    private boolean initialized = false;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        initialized = true;
        buildViews();
    }

    public void addSpaceItem(SpaceItem spaceItem) {
        spaceItems.add(spaceItem);
        if (initialized) {
            buildViews();
        }
    }

    public void setSpaceOnClickListener(SpaceOnClickListener spaceOnClickListener) {
        this.spaceOnClickListener = spaceOnClickListener;
    }

    public void changeCurrentItem(int indexToChange) {
        if (indexToChange < 0 || indexToChange >= spaceItems.size()) {
            return;
        }
        itemTapped(indexToChange);
    }

    private void itemTapped(int index) {
        if (index == currentSelectedItem) {
            if (spaceOnClickListener != null) {
                spaceOnClickListener.onItemReselected(index, spaceItems.get(index).getItemName());
            }
            return;
        }
        currentSelectedItem = index;
        updateSelection();
        if (spaceOnClickListener != null) {
            spaceOnClickListener.onItemClick(index, spaceItems.get(index).getItemName());
        }
    }

    private void buildViews() {
        removeAllViews();
        itemViews.clear();
        int centre = spaceItems.size() / 2;
        for (int i = 0; i < spaceItems.size(); i++) {
            if (i == centre) {
                addCentreButton();
            }
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(spaceItems.get(i).getItemName());
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(0, spaceItems.get(i).getItemIcon(), 0, 0);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemTapped(index);
                }
            });
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            itemViews.add(item);
        }
        if (spaceItems.size() == 0) {
            addCentreButton();
        }
        updateSelection();
    }

    private void addCentreButton() {
        TextView centreButton = new TextView(getContext());
        centreButton.setText("+");
        centreButton.setGravity(Gravity.CENTER);
        centreButton.setClickable(true);
        centreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spaceOnClickListener != null) {
                    spaceOnClickListener.onCentreButtonClick();
                }
            }
        });
        addView(centreButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void updateSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            boolean selected = i == currentSelectedItem;
            itemViews.get(i).setSelected(selected);
            itemViews.get(i).setTextColor(selected ? Color.BLACK : Color.GRAY);
        }
    }
}
