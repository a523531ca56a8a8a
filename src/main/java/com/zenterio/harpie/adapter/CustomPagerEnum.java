package com.zenterio.harpie.adapter;

import com.zenterio.harpie.R;

/**
 * The four pages of the HOS dashboard, in the order CustomPagerAdapter shows them: time left to
 * drive, on shift, before a break and in the cycle. Every page uses the same timer layout.
 */
public enum CustomPagerEnum {
    DRIVING(R.string.driving, R.layout.hos_timer_page),
    SHIFT(R.string.shift, R.layout.hos_timer_page),
    BREAK(R.string.break_string, R.layout.hos_timer_page),
    CYCLE(R.string.cycle, R.layout.hos_timer_page);

    private final int titleResId;
    private final int layoutResId;

    CustomPagerEnum(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
