// Stand-in for com.tiagosantos:enchantedviewpager's EnchantedViewPager: a ViewPager that scales and/or fades the side pages.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class EnchantedViewPager extends ViewPager {

    private boolean scale = false;
    private boolean alpha = false;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                if (scale) {
                    page.setScaleX(1f - 0.15f * offset);
                    page.setScaleY(1f - 0.15f * offset);
                }
                if (alpha) {
                    page.setAlpha(1f - 0.5f * offset);
                }
            }
        });
    }

    public void useScale() {
        scale = true;
    }

    public void useAlpha() {
        alpha = true;
    }
}
