/*
 * onTouch passes every event to a ScaleGestureDetector for pinching and handles one-finger drags
 * itself. zoomImage steps the zoom and rotateImage replaces the bitmap. Every change goes through
 * keepInside, which clamps the translation and writes the image matrix, so that matrix is the only
 * pan and zoom state. The current zoom is read back as the matrix scale divided by fitScale.
 * setImageDrawable and onSizeChanged both go through clearImage, so any pan and zoom are lost
 * whenever the image or the view size changes.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * An image view whose photo is panned with one finger and pinch-zoomed with two. A new image or
 * size starts filled into the view and centred. Zoom is counted against the image fitted whole
 * into the view, and stays between the minimum (setSuperMinScale) and 10.
 */
@SuppressLint("ClickableViewAccessibility")
public class TouchImageView extends AppCompatImageView implements View.OnTouchListener {

    /** Turn direction for rotateImage. */
    public enum TouchScaleListener {
        NONE, ROTATE_LEFT, ROTATE_RIGHT
    }

    /** Zoom direction for zoomImage. */
    public enum TouchMoveListener {
        NONE, ZOOM_IN, ZOOM_OUT
    }

    /** Hears every touch event the view handles. */
    public interface TouchListener {
        void onImageTouched(MotionEvent event);
    }

    /**
     * These are set only in onSizeChanged. They are zero before layout, so clearImage does nothing
     * until then.
     */
    protected float viewWidth;
    protected float viewHeight;
    /**
     * The default is 0.3 of the fitted-whole size.
     */
    private float minZoom = 0.3f;
    private final float maxZoom = 10f;
    /**
     * A scratch array that is reused, holding the nine entries of the 3x3 image matrix.
     */
    private final float[] values = new float[9];
    /**
     * The pointer position of the previous event, so each move is applied as the difference from
     * the last event.
     */
    private final PointF last = new PointF();
    private boolean dragging;
    private ScaleGestureDetector scaleDetector;
    private TouchListener touchListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zooming about the detector's focus keeps the point between the fingers fixed on
                // screen.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // ImageView applies setImageMatrix only with ScaleType.MATRIX, so every pan and zoom here
        // depends on this setting.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees each event first, so isInProgress is already up to date when the move
        // is checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a second finger goes down, dragging stays false until the next
                // ACTION_DOWN, even once that finger lifts.
                if (dragging && !scaleDetector.isInProgress()) {
                    Matrix m = new Matrix(getImageMatrix());
                    // With last at (100,50) and the event at (110,45), the image moves by +10, -5.
                    m.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside(m);
                }
                break;
            default:
                // A second finger or a lift ends the drag, so the image never jumps between fingers.
                dragging = false;
                break;
        }
        // This is updated for every action, including down and up, so the first move after a down
        // has a correct starting point.
        last.set(event.getX(), event.getY());
        if (touchListener != null) {
            touchListener.onImageTouched(event);
        }
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super call comes first so that clearImage measures the new drawable.
        clearImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        clearImage();
    }

    /** Width of the image fitted whole into viewWidth x viewHeight. */
    protected float getImageWidth() {
        // This is the width in view pixels at zoom 1.
        return getDrawable().getIntrinsicWidth() * fitScale();
    }

    /** Height of the image fitted whole into viewWidth x viewHeight. */
    protected float getImageHeight() {
        return getDrawable().getIntrinsicHeight() * fitScale();
    }

    /** The smallest zoom, as a multiple of the fitted-whole size. */
    protected void setSuperMinScale(float minScale) {
        this.minZoom = minScale;
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /** One zoom step about the view's centre. */
    public void zoomImage(TouchMoveListener state) {
        if (state == TouchMoveListener.ZOOM_IN) {
            // Each step is 2.5 percent, so about 28 steps (1.025^28 ≈ 1.996) double the zoom.
            zoomBy(1.025f, viewWidth / 2f, viewHeight / 2f);
        } else if (state == TouchMoveListener.ZOOM_OUT) {
            zoomBy(1f / 1.025f, viewWidth / 2f, viewHeight / 2f);
        }
    }

    /** Turns the photo a quarter left or right and hands the turned bitmap to the callback. */
    public void rotateImage(TouchScaleListener state, TouchCallback callback) {
        // For NONE or a drawable that is not a bitmap, nothing changes and the callback is not
        // called.
        if (state == TouchScaleListener.NONE || !(getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix m = new Matrix();
        m.postRotate(state == TouchScaleListener.ROTATE_LEFT ? -90f : 90f);
        // Rotating by 90 swaps the sides, so a 400x300 bitmap becomes 300x400, and filtering
        // smooths the result.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        // setImageBitmap goes through setImageDrawable, so the turned photo starts filled and
        // centred again and the earlier pan and zoom are dropped.
        setImageBitmap(rotated);
        if (callback != null) {
            callback.onRotated(rotated);
        }
    }

    /** Ends a drag in progress. */
    public void stopAnimations() {
        dragging = false;
    }

    /** Keeps the user's zoom and pulls the image back inside the view. */
    public void resetImage() {
        dragging = false;
        // Working on a copy of the current matrix keeps the scale while the offset is clamped.
        keepInside(new Matrix(getImageMatrix()));
    }

    /** Drops the user's pan and zoom: the image fills the view again, centred. */
    public void clearImage() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Taking the larger ratio covers the view. For a 300x300 view and a 600x400 image the
        // ratios are 0.5 and 0.75, so 0.75 gives 450x300 shifted by (-75, 0).
        float scale = Math.max(viewWidth / d.getIntrinsicWidth(), viewHeight / d.getIntrinsicHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2f, (viewHeight - d.getIntrinsicHeight() * scale) / 2f);
        keepInside(m);
    }

    private float fitScale() {
        Drawable d = getDrawable();
        // The smaller ratio fits the image whole, so the same example gives 0.5 and 300x200, and
        // clearImage's fill is then zoom 1.5.
        return Math.min(viewWidth / d.getIntrinsicWidth(), viewHeight / d.getIntrinsicHeight());
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix m = new Matrix(getImageMatrix());
        m.getValues(values);
        // The zoom is counted against the fit; for example, a matrix scale of 0.75 over a fit of
        // 0.5 gives 1.5.
        float zoom = values[Matrix.MSCALE_X] / fitScale();
        float target = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        // The scale is applied as a ratio about the focus point. From 9.9 with a factor of 1.1 the
        // target is capped at 10, so the image scales by 10/9.9.
        m.postScale(target / zoom, target / zoom, focusX, focusY);
        keepInside(m);
    }

    // An image smaller than the view is centred on that axis; a larger one must cover the view.
    private void keepInside(Matrix m) {
        Drawable d = getDrawable();
        if (d != null) {
            m.getValues(values);
            float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            // With a 300-wide view and w 450, x 20 snaps to 0 and x -200 to -150, so no gap shows.
            // With w 200 the image is centred at x = 50.
            float newX = w <= viewWidth ? (viewWidth - w) / 2f : Math.min(0f, Math.max(viewWidth - w, x));
            float newY = h <= viewHeight ? (viewHeight - h) / 2f : Math.min(0f, Math.max(viewHeight - h, y));
            m.postTranslate(newX - x, newY - y);
        }
        // The matrix is written even when there is no drawable.
        setImageMatrix(m);
    }
}
