// Stand-in for com.tiagosantos:enchantedviewpager's EnchantedPagerAdapter: a PagerAdapter that keeps the list of pages it is given.
package com.tiagosantos.enchantedviewpager;

import android.support.v4.view.PagerAdapter;

import java.util.List;

public abstract class EnchantedPagerAdapter extends PagerAdapter {

    protected List list;

    public EnchantedPagerAdapter(List list) {
        this.list = list;
    }
}
