package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the BottomBar library's BottomBarTab: one tab of a {@link BottomBar}, its icon
 * above its title. Its selected state reaches the icon and title, so selector drawables and
 * colour lists show which tab is selected.
 */
public class BottomBarTab extends LinearLayout {

    private final int barColorWhenSelected;

    BottomBarTab(Context context, int id, int iconResource, String title, int barColorWhenSelected) {
        super(context);
        this.barColorWhenSelected = barColorWhenSelected;
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        ImageView icon = new ImageView(context);
        if (iconResource != 0) {
            icon.setImageResource(iconResource);
        }
        // drawn at a tab icon's size, 24dp, whatever the drawable's own size
        int iconSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(iconSize, iconSize));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The colour of the bar while this tab is selected. */
    public int getBarColorWhenSelected() {
        return barColorWhenSelected;
    }
}
