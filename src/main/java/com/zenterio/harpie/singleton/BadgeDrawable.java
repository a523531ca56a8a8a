/*
 * Draws a filled circle with a white bold count in the top-right corner of its bounds, as a badge
 * over an icon. setCount stores the number as text, decides whether anything is drawn and requests
 * a redraw. draw then sizes the circle from the bounds and the number of digits.
 */
package com.zenterio.harpie.singleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenterio.harpie.R;

public class BadgeDrawable extends Drawable {

      private float mTextSize;
      private Paint mBadgePaint;
      private Paint mTextPaint;
      private Rect mTxtRect = new Rect();

      private String mCount = "";
      private boolean mWillDraw = false;

      public BadgeDrawable(Context context) {
            mTextSize = context.getResources().getDimension(R.dimen.badge_count_textsize);
            mBadgePaint = new Paint();
            mBadgePaint.setColor(Color.parseColor("#FF9E19"));
            mBadgePaint.setAntiAlias(true);
            mBadgePaint.setStyle(Paint.Style.FILL);

            mTextPaint = new Paint();
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
      }

      @Override
      public void draw(@NonNull Canvas canvas) {
            // Counts of zero or less leave mWillDraw false, so the parse below never sees the
            // initial empty string or a non-positive count.
            if (!mWillDraw) return;

            Rect bounds = getBounds();
            float width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;

            // Position the badge in the top-right quadrant of the icon.
            float radius=((Math.min(width, height) / 4) + 2.5f);
            // Two or more digits make the radius 2 pixels larger: for 48x48 bounds the radius is
            // 48/4 + 2.5 = 14.5, or 16.5 for counts of 10 and up.
            if(Integer.parseInt(mCount)>=10){
                  radius=((Math.min(width, height) / 4) + 4.5f);

            }
            // Keeps a 1-pixel margin from the right and top edges; with radius 14.5 on 48-wide
            // bounds the center is (32.5, 15.5).
            float centerX = width - radius - 1;
            float centerY = radius + 1;

            // Draw badge circle.
            canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
            // Draw badge count text inside the circle.
            mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
            float textHeight = mTxtRect.bottom - mTxtRect.top;
            // Text is drawn from its baseline, so adding half the measured text height centers the
            // glyphs roughly on the circle.
            float textY = centerY + (textHeight / 2f);
            // Three or more digits collapse to "99+": 150 shows as 99+, while 99 shows as is.
            if (mCount.length() > 2)
                  canvas.drawText("99+", centerX, textY, mTextPaint);
            else
                  canvas.drawText(mCount, centerX, textY, mTextPaint);
      }

      /*
      Sets the count (i.e notifications) to display.
       */
      public void setCount(int count) {
            mCount = Integer.toString(count);

            // Only draw a badge if there are notifications.
            mWillDraw = count > 0;
            // Asks the host to redraw so the new count or hidden state appears.
            invalidateSelf();
      }

      @Override
      public void setAlpha(int alpha) {
            // do nothing
      }

      @Override
      public void setColorFilter(@Nullable ColorFilter colorFilter) {
            // do nothing
      }

      @Override
      public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
      }
}
