package com.rd;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * Stand-in for the PageIndicatorView library's PageIndicatorView: a row of dots, one per page of
 * a ViewPager, following its scrolling. The dot of the current page takes the selected colour and
 * the others the unselected colour, blending while a page scrolls. With
 * {@link AnimationType#FILL} the other dots are rings and the current one is filled.
 */
public class PageIndicatorView extends View {

    private static final int DEFAULT_RADIUS_DP = 6;
    private static final int RING_WIDTH_DP = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private ViewPager viewPager;
    private float radius;
    private int selectedColor = Color.DKGRAY;
    private int unselectedColor = Color.LTGRAY;
    private AnimationType animationType;
    /** The page scrolled from and how far (0 to 1) towards the next one. */
    private int position;
    private float positionOffset;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(DEFAULT_RADIUS_DP);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        position = pager.getCurrentItem();
        positionOffset = 0;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int scrolledPosition, float offset, int offsetPixels) {
                position = scrolledPosition;
                positionOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int selectedPosition) {
                position = selectedPosition;
                positionOffset = 0;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The dots follow the scroll position only.
            }
        });
        requestLayout();
    }

    /** Radius of a dot in dp. */
    public void setRadius(int radiusDp) {
        radius = dp(radiusDp);
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // One radius of space between two dots.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * radius)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float contentWidth = count * 2 * radius + Math.max(0, count - 1) * radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float selection = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
            paint.setColor((Integer) argbEvaluator.evaluate(selection, unselectedColor, selectedColor));
            float centreX = left + radius + i * 3 * radius;
            if (animationType == AnimationType.FILL) {
                // The ring widens inwards until it covers the whole dot.
                float ringWidth = Math.min(radius, dp(RING_WIDTH_DP)) + selection * Math.max(0, radius - dp(RING_WIDTH_DP));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringWidth);
                canvas.drawCircle(centreX, centreY, radius - ringWidth / 2, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centreX, centreY, radius, paint);
            }
        }
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
