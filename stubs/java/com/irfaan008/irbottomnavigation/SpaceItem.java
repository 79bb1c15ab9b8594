// Stand-in for irbottomnavigation's SpaceItem: the name and icon of one bottom bar item.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    private String itemName;
    private int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}
