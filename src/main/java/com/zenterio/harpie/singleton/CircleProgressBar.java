/*
 * Custom view that draws a 300-degree ring with a 60-degree gap at the bottom: a faint track in
 * the base color and a solid arc whose sweep follows progress over max. init seeds values from XML
 * attributes, onMeasure forces a square and sizes the arc rectangle, and onDraw paints both arcs.
 * setProgressWithAnimation drives setProgress through an animator.
 */
package com.zenterio.harpie.singleton;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zenterio.harpie.R;

public class CircleProgressBar extends View {

    private float strokeWidth = 0;
    private float progress = 100;
    private int min = 0;
    private int max = 100;
    public Paint backgroundPaint;
    private Paint foregroundPaint;
    private RectF rectF;
    private String symbol;
    private TextView symbolView;

    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so 120 begins the arc at the lower
     * left.
     */
    private int startAngle = 120;

    private int color = Color.parseColor("#104774");

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Both paints use this width, and onMeasure insets the arc rectangle by half of it, so
        // layout is requested as well as a redraw.
        this.backgroundPaint.setStrokeWidth(strokeWidth);
        this.foregroundPaint.setStrokeWidth(strokeWidth);
        this.invalidate();
        this.requestLayout();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;

        symbolView = (TextView) findViewById(R.id.symbol);
        if (symbolView != null) {
            symbolView.setText(symbol);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        this.invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;

        // The track takes the same color at 30% of its alpha; an alpha of 255 becomes 77.
        backgroundPaint.setColor(adjustAlpha(color, 0.3f));
        foregroundPaint.setColor(color);

        this.invalidate();
        this.requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            // Values are read by raw index into the CircleProgressBar styleable (0 max, 1 min, 2
            // stroke width, 3 progress, 4 color), so reordering that styleable changes which value
            // lands where.
            strokeWidth = a.getDimension(2, strokeWidth);
            progress = a.getFloat(3, progress);
            color = a.getInt(4, color);
            min = a.getInt(1, min);
            max = a.getInt(0, max);
        } finally {
            a.recycle();
        }

        symbolView = (TextView) findViewById(R.id.symbol);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // At construction the track uses 20% of the color's alpha; setColor later uses 30%.
        backgroundPaint.setColor(adjustAlpha(color, 0.2f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track sweeps 300 degrees from 120 and ends at 60, leaving the bottom 60 degrees
        // open.
        canvas.drawArc(rectF, 120, 300, false, backgroundPaint);

        // Progress 50 with max 100 gives 150 degrees, half the track; a max of 0 makes this float
        // division infinite or NaN.
        float angle = 300 * progress / max;

        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        // Inset by half the stroke so the stroke stays inside the view: a 200-pixel square with
        // stroke 20 gives a rectangle from 10 to 190.
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    /**
     * Scales each RGB channel by fraction, clamps it to 255 and keeps alpha; red 200 becomes 255
     * with fraction 1.5 and 100 with fraction 0.5.
     */
    public int lightenColor(int color, float fraction) {
        float red = Color.red(color) * fraction;
        float green = Color.green(color) * fraction;
        float blue = Color.blue(color) * fraction;
        int red1 = Math.min(255, (int) red) ;
        int green1 = Math.min(255, (int) green);
        int blue1 = Math.min(255, (int) blue);
        int alpha = Color.alpha(color);
        int updatedColor = Color.argb(alpha, red1, green1, blue1);
        return updatedColor;
    }
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
    // Animate the progress from its current value to the specified value
    public void setProgressWithAnimation(float targetProgress) {
        // Given one value, the animator reads the start from getProgress and calls setProgress on
        // each frame, which invalidates the view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", targetProgress);
        animator.setDuration(1500); // Set the duration of the animation in milliseconds
        animator.setInterpolator(new DecelerateInterpolator()); // Set the interpolator for the animation
        animator.start(); // Start the animation
    }
}
