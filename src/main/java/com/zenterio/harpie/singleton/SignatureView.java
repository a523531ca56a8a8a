package com.zenterio.harpie.singleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger. Finished strokes are kept in mBitmap, which is drawn stretched
 * over the whole view, with the stroke in progress on top. Callers may put a stored signature in
 * mBitmap directly and set allowDraw to false to only show it.
 */
public class SignatureView extends View {

    /**
     * Called once a stroke is finished, so the caller knows there is a signature to save.
     */
    public interface TouchCallback {
        void onTouch();
    }

    /**
     * The signature drawn so far, or null when the pad is blank. It may be replaced from outside,
     * also by an immutable bitmap decoded from a file.
     */
    public Bitmap mBitmap;
    /**
     * When false, touches are ignored and the view only shows mBitmap.
     */
    public boolean allowDraw = true;

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDestRect = new Rect();
    private Canvas mCanvas;
    // The bitmap mCanvas draws into. When mBitmap was replaced from outside they differ, and a
    // new canvas is needed before the next stroke is kept.
    private Bitmap mCanvasBitmap;
    private TouchCallback mTouchCallback;
    private float mLastX;
    private float mLastY;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.mTouchCallback = touchCallback;
    }

    /**
     * Shows a stored signature. It is copied into a bitmap of the view's size so that new strokes
     * can be added to it, which needs the view to be laid out; callers post this for that reason.
     */
    public void setBitmap(Bitmap bitmap) {
        mPath.reset();
        mBitmap = bitmap;
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            prepareCanvas();
        }
        invalidate();
    }

    /**
     * Empties the pad: the kept strokes and the stroke in progress are dropped.
     */
    public void clear() {
        mPath.reset();
        mBitmap = null;
        mCanvas = null;
        mCanvasBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            mDestRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitmap, null, mDestRect, mBitmapPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowDraw) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps an enclosing scroll view from taking the stroke as a scroll.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPath.reset();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A quadratic curve through the midpoints smooths the line between touch samples.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                prepareCanvas();
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                if (mTouchCallback != null) {
                    mTouchCallback.onTouch();
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Makes mBitmap a mutable bitmap of the view's size with a canvas on it. A bitmap set from
     * outside is scaled into the new one, so what is shown stays the same.
     */
    private void prepareCanvas() {
        if (mCanvas != null && mCanvasBitmap == mBitmap) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBitmap != null) {
            mDestRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitmap, null, mDestRect, mBitmapPaint);
        }
        mBitmap = bitmap;
        mCanvasBitmap = bitmap;
        mCanvas = canvas;
    }
}
