/*
 * Finger drawing onto an offscreen bitmap. Touch events build a smoothed path that is drawn live
 * over the bitmap on each frame. When the finger lifts, the path is painted into the bitmap and
 * reset. The setters change the one shared paint: color, width, emboss or blur mask filters, or a
 * CLEAR transfer mode that erases. The bitmap and its canvas exist only after onSizeChanged, so
 * committing strokes, clearing and the debug demo do nothing before the first layout.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldaren.photocollage.catfacepro.R;

public class DrawingView extends View implements View.OnTouchListener {

    private Bitmap bitmap;
    private Canvas canvas;
    private Path path;
    private Paint bitmapPaint;
    private Paint paint;
    private MaskFilter embossFilter;
    private MaskFilter normalBlur;
    private MaskFilter solidBlur;
    private MaskFilter outerBlur;
    private MaskFilter innerBlur;
    private boolean debugMode;
    /**
     * While set, setColor, setEmboss and setBlur leave the CLEAR transfer mode in place; setColor
     * still changes the color, while the other two do nothing.
     */
    private boolean erasing;
    private boolean drawEnabled;

    /**
     * Last accepted point of the current stroke, shared by startStroke, extendStroke and
     * finishStroke.
     */
    private float lastX;
    private float lastY;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
        initPaints();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
        initPaints();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.DrawingView);
            debugMode = a.getBoolean(R.styleable.DrawingView_drawingDebug, false);
            drawEnabled = a.getBoolean(R.styleable.DrawingView_drawingEnabled, false);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        // The view listens to its own touches. onTouch returns false while drawing is disabled, so
        // events then pass on.
        setOnTouchListener(this);
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFFFF0000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);

        embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                0.2f, 8, 3.5f);
        normalBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        solidBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.SOLID);
        outerBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER);
        innerBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);

        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public void setDebug(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setDraw(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        // Outside erase mode the transfer mode and full alpha are restored first. setColor then
        // sets the alpha carried in the color itself.
        if (!erasing) {
            paint.setXfermode(null);
            paint.setAlpha(0xFF);
        }
        paint.setColor(color);
    }

    public void setEmboss() {
        if (!erasing) {
            paint.setXfermode(null);
            paint.setAlpha(0xFF);
            MaskFilter filter = paint.getMaskFilter();
            // Toggles the emboss filter: the first call turns it on, the next call removes it. A
            // blur set in between counts as "not emboss" and is replaced by emboss.
            if (filter != embossFilter) {
                paint.setMaskFilter(embossFilter);
            } else {
                paint.setMaskFilter(null);
            }
        }
    }

    public void setBlur(BlurMaskFilter.Blur blurType) {
        if (!erasing) {
            paint.setXfermode(null);
            paint.setAlpha(0xFF);
            // Each blur type maps to a filter built once in initPaints; null or any other value
            // removes the mask filter.
            if (blurType == BlurMaskFilter.Blur.NORMAL) {
                paint.setMaskFilter(normalBlur);
            } else if (blurType == BlurMaskFilter.Blur.SOLID) {
                paint.setMaskFilter(solidBlur);
            } else if (blurType == BlurMaskFilter.Blur.OUTER) {
                paint.setMaskFilter(outerBlur);
            } else if (blurType == BlurMaskFilter.Blur.INNER) {
                paint.setMaskFilter(innerBlur);
            } else {
                paint.setMaskFilter(null);
            }
        }
    }

    public void setNormalMode() {
        erasing = false;
        if (paint != null) {
            paint.setXfermode(null);
            // Drops any emboss or blur along with the erase mode; the stroke color and alpha are
            // left as they were.
            paint.setMaskFilter(null);
        }
    }

    public void setErase() {
        erasing = true;
        if (paint != null) {
            paint.setXfermode(null);
            paint.setAlpha(0xFF);
            // CLEAR makes stroke pixels transparent in the bitmap when a stroke is committed.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    public void clear() {
        if (path != null) {
            path.reset();
        }
        if (canvas != null) {
            // Wipes the bitmap to fully transparent and discards any stroke in progress.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
    }

    public void setDebug(float size, int color) {
        setStrokeWidth(size);
        setColor(color);
        // Size and color apply in every case; the demo is redrawn only in debug mode once the
        // bitmap exists.
        if (!debugMode || canvas == null || bitmap == null) {
            return;
        }
        clear();
        drawDemoPath();
    }

    private void drawDemoPath() {
        // The demo is a wave through five points. A 400x200 view gives (0, 100), (100, 50), (200,
        // 100), (300, 150) and (400, 100). It is committed straight into the bitmap by
        // finishStroke.
        float width = getWidth();
        float height = getHeight();
        float centerY = height * .5f;
        startStroke(0, centerY);
        extendStroke(width * .25f, height * .25f);
        extendStroke(width * .5f, centerY);
        extendStroke(width * .75f, height * .75f);
        extendStroke(width, centerY);
        finishStroke();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change replaces the bitmap with a blank one, so earlier drawing is lost. If
        // creation throws, for example out of memory or a zero width or height, one garbage
        // collection and one retry follow. If the retry also fails, the old bitmap and canvas
        // remain and the failure is swallowed.
        try {
            createBitmap(w, h);
        } catch (Throwable e) {
            System.gc();
            try {
                createBitmap(w, h);
            } catch (Throwable t) {}
        }

        if (debugMode) {
            drawDemoPath();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is null until the first successful createBitmap; without it, nothing is
        // drawn, not even the live path.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The stroke in progress is drawn over the committed bitmap with the current paint.
        canvas.drawPath(path, paint);
    }

    private void createBitmap(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are ignored, so jitter adds no segments.
        if (dx >= 4 || dy >= 4) {
            // Each segment curves to the midpoint, with the previous point as control. From (10,
            // 10) to (20, 14) the control is (10, 10) and the end is (15, 12), which keeps joins
            // smooth.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void finishStroke() {
        if (canvas != null && path != null) {
            // Closes the gap from the last midpoint to the last accepted point before painting the
            // path into the bitmap.
            path.lineTo(lastX, lastY);
            canvas.drawPath(path, paint);
            path.reset();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!drawEnabled) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        // Other actions, such as cancel, are still consumed but change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                break;
        }

        return true;
    }
}
