/*
 * Builds the four pages of the hours of service screen for a ViewPager and keeps live values on
 * them. instantiateItem inflates the layout of the page's CustomPagerEnum entry and labels it by
 * position. It stores that page's timer, progress circle, title, symbol and remaining label in
 * numbered fields. setTime later reads those fields to write hours and minutes, colours and
 * progress into every page built so far. Pages are keyed by their root view, which destroyItem
 * detaches from the pager without clearing the fields.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.CircleProgressBar;

// Adapter that creates the Hours of Service Screen
public class CustomPagerAdapter extends PagerAdapter {

    /**
     * Progress circles of pages 1 to 4, indexed by positions 0 to 3; each stays null until
     * instantiateItem builds that page, and setTime skips any that are still null.
     */
    private CircleProgressBar circle1, circle2, circle3, circle4;
    /**
     * Text views per page, numbered like the circles; a page's timer is assigned in the same
     * switch case as its title, symbol and remain label, so setTime uses the timer null check to
     * gate all four.
     */
    private TextView timer1, timer2, timer3, timer4, title1, title2, title3, title4, symbol1, symbol2, symbol3, symbol4, remain1, remain2, remain3, remain4;

    /**
     * Context used for inflating pages and for every string, colour and theme lookup in this
     * adapter.
     */
    private Context mContext;
    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The page's enum entry is picked by ordinal, so position must lie between zero and
        // getCount() minus one, and the enum order decides which layout each page gets.
        CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false so the pager supplies the layout params; the view is
        // added to the collection by hand near the end of this method.
        ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);

        // Check if we are on a tablet in landscape
        boolean isTabletLandscape = false;
        // Larger text is used only when the isTablet resource flag is true and the current
        // configuration is landscape; either condition alone leaves the default sizes.
        if (mContext.getResources().getBoolean(R.bool.isTablet) && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isTabletLandscape = true;
        }

        // Find the appropriate widgets
        TextView symbol = layout.findViewById(R.id.symbol);
        TextView title = layout.findViewById(R.id.titleLabel);

        // Adjust text sizes
        if (isTabletLandscape) {
            // Sizes are in scaled pixels, the unit the one-argument setTextSize uses.
            title.setTextSize(35);
            symbol.setTextSize(45);
        }

        // Setup the appropriate item
        switch (position) {
            // Each case fills the labels of one page and keeps its views in the fields of the same
            // index, so position 0 becomes page 1 and position 3 becomes page 4.
            case 0:
                symbol.setText(mContext.getString(R.string.D));
                title.setText(mContext.getString(R.string.driving));

                timer1 = layout.findViewById(R.id.timer);
                circle1 = layout.findViewById(R.id.custom_progressBar);
                title1 = title;
                symbol1 = symbol;
                remain1 = layout.findViewById(R.id.remainingLabel);
                break;

            case 1:
                symbol.setText("ON");
                title.setText(mContext.getString(R.string.shift));

                timer2 = layout.findViewById(R.id.timer);
                circle2 = layout.findViewById(R.id.custom_progressBar);
                title2 = title;
                symbol2 = symbol;
                remain2 = layout.findViewById(R.id.remainingLabel);
                break;

            case 2:
                symbol.setText("OFF");
                title.setText(mContext.getString(R.string.break_string));

                timer3 = layout.findViewById(R.id.timer);
                circle3 = layout.findViewById(R.id.custom_progressBar);
                title3 = title;
                symbol3 = symbol;
                remain3 = layout.findViewById(R.id.remainingLabel);
                break;

            case 3:
                symbol.setText("C");
                title.setText(mContext.getString(R.string.cycle));

                timer4 = layout.findViewById(R.id.timer);
                circle4 = layout.findViewById(R.id.custom_progressBar);
                title4 = title;
                symbol4 = symbol;
                remain4 = layout.findViewById(R.id.remainingLabel);
                break;
        }

        // Adjust text sizes
        if (isTabletLandscape) {
            // This pass resizes every page stored so far, not just the one being built, so pages
            // inflated earlier are resized again; remain labels get a smaller size than timers and
            // symbols.
            if (timer1 != null) {
                timer1.setTextSize(50);
            }

            if (timer2 != null) {
                timer2.setTextSize(50);
            }

            if (timer3 != null) {
                timer3.setTextSize(50);
            }

            if (timer4 != null) {
                timer4.setTextSize(50);
            }

            if (symbol1 != null) {
                symbol1.setTextSize(50);
            }

            if (symbol2 != null) {
                symbol2.setTextSize(50);
            }

            if (symbol3 != null) {
                symbol3.setTextSize(50);
            }

            if (symbol4 != null) {
                symbol4.setTextSize(50);
            }

            if (remain1 != null) {
                remain1.setTextSize(30);
            }

            if (remain2 != null) {
                remain2.setTextSize(30);
            }

            if (remain3 != null) {
                remain3.setTextSize(30);
            }

            if (remain4 != null) {
                remain4.setTextSize(30);
            }
        }

        // The pager expects instantiateItem to add the view itself, and the returned layout
        // doubles as the key that isViewFromObject compares.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Only detaches the view; the fields for this position keep pointing at it until that page
        // is built again, so setTime keeps updating it.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Page count equals the number of enum constants, which also bounds the positions passed
        // to instantiateItem and getPageTitle.
        return CustomPagerEnum.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the enum entry's resource, not from the labels set in instantiateItem.
        CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
        return mContext.getString(customPagerEnum.getTitleResId());
    }

    // Set the time
    public void setTime(long time1, float progress1, long time2, float progress2, long time3, float progress3, long time4, float progress4) {
        // Times are in seconds, split into whole hours and leftover minutes: 5400 gives 1 and 30,
        // shown as 1h 30m. Seconds under a minute are dropped, so 59 reads 0h 0m yet stays blue,
        // since only exactly 0 turns a page red.
        int hours1 = secondsToHours(time1);
        int mins1 = secondsToMin(time1);
        int hours2 = secondsToHours(time2);
        int mins2 = secondsToMin(time2);
        int hours3 = secondsToHours(time3);
        int mins3 = secondsToMin(time3);
        int hours4 = secondsToHours(time4);
        int mins4 = secondsToMin(time4);

        // Only pages already instantiated are updated; a call made before the pager has built all
        // four leaves the missing pages out of this update.
        if (timer1 != null) {
            timer1.setText(timeToText(hours1, mins1));

            // A time of exactly zero paints all four labels of the page in the warning colour, and
            // any other value restores the normal blue, so the colour always follows the latest
            // call.
            if (time1 == 0) {
                timer1.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                title1.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                symbol1.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                remain1.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                timer1.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                title1.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                symbol1.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                remain1.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
            }
        }

        if (timer2 != null) {
            timer2.setText(timeToText(hours2, mins2));

            if (time2 == 0) {
                timer2.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                title2.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                symbol2.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                remain2.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                timer2.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                title2.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                symbol2.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                remain2.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
            }
        }

        if (timer3 != null) {
            timer3.setText(timeToText(hours3, mins3));

            if (time3 == 0) {
                timer3.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                title3.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                symbol3.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                remain3.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                timer3.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                title3.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                symbol3.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                remain3.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
            }
        }

        if (timer4 != null) {
            timer4.setText(timeToText(hours4, mins4));

            if (time4 == 0) {
                timer4.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                title4.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                symbol4.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
                remain4.setTextColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                timer4.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                title4.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                symbol4.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
                remain4.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextBlue));
            }
        }

        // Progress drives the circle; zero changes only its background paint to the warning
        // colour, while any other value sets the circle's colour from the theme.
        if (circle1 != null) {
            circle1.setProgress(progress1);
            if (progress1 == 0) {
                circle1.backgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                // The colour is read at a fixed index of the themes styleable from the current
                // theme, defaulting to 0 when the theme leaves it undefined. The TypedArray is
                // recycled right after the read, as Android expects before the array is reused.
                TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(R.attr.secondary_rounded_button_color, R.styleable.themes);
                int primary = typedArray.getColor(23, 0);
                typedArray.recycle();
                circle1.setColor(primary);
            }
        }

        if (circle2 != null) {
            circle2.setProgress(progress2);
            if (progress2 == 0) {
                circle2.backgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(R.attr.secondary_rounded_button_color, R.styleable.themes);
                int primary = typedArray.getColor(23, 0);
                typedArray.recycle();
                circle2.setColor(primary);
            }
        }

        if (circle3 != null) {
            circle3.setProgress(progress3);
            if (progress3 == 0) {
                circle3.backgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(R.attr.secondary_rounded_button_color, R.styleable.themes);
                int primary = typedArray.getColor(23, 0);
                typedArray.recycle();
                circle3.setColor(primary);
            }
        }

        if (circle4 != null) {
            circle4.setProgress(progress4);
            if (progress4 == 0) {
                circle4.backgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.warning_red));
            } else {
                TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(R.attr.secondary_rounded_button_color, R.styleable.themes);
                int primary = typedArray.getColor(23, 0);
                typedArray.recycle();
                circle4.setColor(primary);
            }
        }
    }

    // Gets hours from seconds
    private int secondsToHours(long secondsTotal) {
        // Whole hours by integer division, e.g. 7325 seconds give 2.
        return (int) secondsTotal / 3600;
    }

    // Gets mins from seconds
    private int secondsToMin(long secondsTotal) {
        // Minutes within the current hour: the remainder after whole hours divided by 60, e.g.
        // 7325 % 3600 = 125, then 125 / 60 = 2.
        return (int) (secondsTotal % 3600) / 60;
    }

    // Converts to readable text
    private String timeToText(int hours, int minutes) {
        // Hours then minutes with no zero padding, e.g. 2 and 5 give 2h 5m.
        return Integer.toString(hours) + "h " + Integer.toString(minutes) + "m";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the exact object instantiateItem returned, since that object is the page's
        // root view.
        return view == object;
    }

}
