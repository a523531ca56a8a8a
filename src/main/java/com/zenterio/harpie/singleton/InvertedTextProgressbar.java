package com.zenterio.harpie.singleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A horizontal progress bar: the image is drawn only over the done part, from the left, and the
 * text is centred on top. The text is white where it lies over the image and dark over the empty
 * part, so it stays readable as the bar passes under it.
 */
public class InvertedTextProgressbar extends AppCompatImageView {

    private static final int MAX = 100;

    private int progress = 0;
    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final int emptyTextColor = Color.parseColor("#104774");
    private final int doneTextColor = Color.WHITE;

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * The width of the done part in pixels: 25% of a 400 px view is 100 px.
     */
    private int progressWidth() {
        return getWidth() * progress / MAX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int doneRight = progressWidth();

        canvas.save();
        canvas.clipRect(0, 0, doneRight, getHeight());
        super.onDraw(canvas);
        canvas.restore();

        if (text == null || text.isEmpty()) {
            return;
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = getWidth() / 2f;
        // drawText takes the baseline, so the text is moved down by half its height to centre it.
        float y = getHeight() / 2f - textBounds.exactCenterY();

        canvas.save();
        canvas.clipRect(0, 0, doneRight, getHeight());
        textPaint.setColor(doneTextColor);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(doneRight, 0, getWidth(), getHeight());
        textPaint.setColor(emptyTextColor);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
    }
}
