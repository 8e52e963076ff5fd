/*
 * Serves as one image cell of a collage, adding continuous zoom and rotation and touch filtering
 * by an outline on top of TouchImageView. zoomImage and rotateImage post runnables that repost
 * themselves and read the shared zoomState and rotationState on every tick; stopAnimations removes
 * both. In PHOTO_FRAMES mode the view scales and rotates itself through its own scale and rotation
 * properties, while in other modes each zoom tick and each rotate request go to the superclass. A
 * press outside the outline from setPointPathList is declined, and a press inside reports a
 * selection to the listener.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class CollageImageView extends TouchImageView {

    /**
     * Fixed at construction; decides between the self-scaling PHOTO_FRAMES paths and the
     * superclass handling.
     */
    private CollageType mode = CollageType.NONE;
    private CollageListener collageListener;
    /**
     * The mode constructor sets this true for every mode except PHOTO_FRAMES; otherwise it stays
     * false until setBitmapDisplayed(true).
     */
    private boolean bitmapDisplayed;
    private float scale = 1f;
    private final float minScale = 0.3f;
    private final float maxScale = 10f;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the view, and every tick runs on that thread.
     */
    private Handler handler = new Handler();
    private final long delay = 10L;
    /**
     * Both states are read on every tick, so a new state passed while a loop is running takes
     * effect on the next tick.
     */
    private TouchScaleListener rotationState = TouchScaleListener.NONE;
    private TouchMoveListener zoomState = TouchMoveListener.NONE;
    private boolean touchLocked;

    /**
     * Reposts itself every 10 ms until removed. In PHOTO_FRAMES mode each tick changes scale by
     * 0.025, so going from 1.0 to the 10.0 cap takes 360 ticks, about 3.6 s.
     */
    private Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            if (mode == CollageType.PHOTO_FRAMES) {
                // Reloaded from the view so the tick continues from the current scale; taking the
                // larger axis also evens out unequal X and Y scales, which is all a NONE tick
                // does.
                scale = Math.max(getScaleX(), getScaleY());
                if (zoomState == TouchMoveListener.ZOOM_IN) {
                    // zoom in
                    scale += 0.025f;
                    if (scale >= maxScale) {
                        scale = maxScale;
                    }
                } else if (zoomState == TouchMoveListener.ZOOM_OUT) {
                    // zoom out
                    scale -= 0.025f;
                    if (scale <= minScale) {
                        scale = minScale;
                    }
                }
                setScaleX(scale);
                setScaleY(scale);
            } else {
                CollageImageView.super.zoomImage(zoomState);
            }
            // Reposts unconditionally, so only removeCallbacks in zoomImage or stopAnimations ends
            // the loop.
            handler.postDelayed(zoomRunnable, delay);
        }
    };

    /**
     * Turns 2 degrees per 10 ms tick, so a full turn takes 180 ticks, about 1.8 s; a NONE state
     * keeps reposting without changing the angle.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            float currentRotation = getRotation();
            if (rotationState == TouchScaleListener.ROTATE_LEFT) {
                // rotate left
                currentRotation -= 2f;
                if (currentRotation < -360f)
                    currentRotation = 0;
            } else if (rotationState == TouchScaleListener.ROTATE_RIGHT) {
                // rotate right
                currentRotation += 2f;
                if (currentRotation > 360f)
                    currentRotation = 0;
            }
            setRotation(currentRotation);
            handler.postDelayed(rotateRunnable, delay);
        }
    };
    /**
     * Outline compared against the event's view-local coordinates; the empty default accepts every
     * press.
     */
    private ArrayList<PointF> pointPathList = new ArrayList<>();

    public CollageImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollageImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageImageView(Context context, CollageType mode) {
        super(context, null);
        this.mode = mode;
        this.bitmapDisplayed = mode != CollageType.PHOTO_FRAMES;
        if (this.mode == CollageType.PHOTO_EFFECT) {
            setSuperMinScale(1.0f);
        }

        if (this.mode == CollageType.PHOTO_FRAMES) {
            // PHOTO_FRAMES hands gestures to a MultiTouchListener instead of this view's own
            // onTouch, repeating the lock and outline checks before passing the event on.
            setOnTouchListener(new com.jcmore2.collage.MultiTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While locked, the event is consumed with no effect in every mode except
                    // PHOTO_EFFECT, where it is declined.
                    if (touchLocked) {
                        return mode != CollageType.PHOTO_EFFECT;
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        PointF p = new PointF(event.getX(), event.getY());
                        // Only the press is tested, so once a gesture starts inside, its later
                        // moves pass even after they leave the outline.
                        if(!isPointInPolygon(pointPathList, p)) {
                            return false;
                        } else {
                            // Null is passed because this view does not know its container;
                            // CollageLayoutView's internal listener puts itself in place of it.
                            if (collageListener != null)
                                collageListener.onCollageSelected(null);
                        }
                    }

                    return super.onTouch(v, event);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same lock rule as the PHOTO_FRAMES listener: consumed in every mode but PHOTO_EFFECT.
        if (touchLocked) {
            return mode != CollageType.PHOTO_EFFECT;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PointF p = new PointF(event.getX(), event.getY());
            if(!isPointInPolygon(pointPathList, p)) {
                return false;
            } else {
                if (collageListener != null)
                    collageListener.onCollageSelected(null);
            }
        }

        return super.onTouch(v, event);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is fit-centred, then the whole view is scaled up by calculateFitScale so the
        // picture covers the cell.
        if (mode == CollageType.PHOTO_FRAMES) {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
            super.setImageBitmap(bm);
            if (bm != null) {
                scale = calculateFitScale(bm.getWidth(), bm.getHeight());
                setScaleX(scale);
                setScaleY(scale);
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    public void setBitmapDisplayed(boolean bitmapDisplayed) {
        this.bitmapDisplayed = bitmapDisplayed;
    }

    public boolean isBitmapDisplayed() {
        return this.bitmapDisplayed;
    }

    public void unlockTouch() {
        this.touchLocked = false;
    }

    public void lockTouch() {
        this.touchLocked = true;
    }

    public void setPointPathList(ArrayList<PointF> pointPathList) {
        this.pointPathList = pointPathList;
    }

    public void setOnCollageListener(CollageListener listener) {
        this.collageListener = listener;
    }

    // Ray casting test; a missing or empty outline accepts every point.
    private boolean isPointInPolygon(ArrayList<PointF> listOfPoints, PointF point) {
        if (listOfPoints == null || listOfPoints.isEmpty() || point == null) {
            return true;
        }

        boolean result = false;
        // Pairs each vertex i with the one before it, j, starting with the last and first, so the
        // closing edge is tested too.
        for (int i = 0, j = listOfPoints.size() - 1; i < listOfPoints.size(); j = i++) {
            PointF pi = listOfPoints.get(i);
            PointF pj = listOfPoints.get(j);
            // An edge counts when it straddles the horizontal line through the point (one end
            // strictly below, the other at or above, so its height is never zero) and one end is
            // left of the point. Example: square (0,0),(10,0),(10,10),(0,10) and point (5,5): only
            // the x=10 and x=0 edges straddle y=5, only x=0 lies left, one toggle, inside.
            if ((pi.y < point.y && pj.y >= point.y
                    || pj.y < point.y && pi.y >= point.y)
                    && (pi.x <= point.x || pj.x <= point.x)) {
                if (pi.x + (point.y - pi.y) / (pj.y - pi.y) * (pj.x - pi.x) < point.x) {
                    result = !result;
                }
            }
        }
        return result;
    }

    /**
     * The parameters only gate the computation; the ratios use the view size set by
     * CollageLayoutView and the superclass image size. Example: a 600x600 cell with image sizes
     * 300 and 200 gives ratios 2 and 3, so 3; a result of 1 or less becomes 1.2, so the result is
     * always above 1.
     */
    private float calculateFitScale(int imageWidth, int imageHeight) {
        float scaleValue = 1f;
        if (imageWidth > 0 && imageHeight > 0) {
            float scaleX = viewWidth / getImageWidth();
            float scaleY = viewHeight / getImageHeight();
            scaleValue = Math.max(scaleX, scaleY);
        }

        if (scaleValue <= 1f) {
            scaleValue = 1.2f;
        }
        return scaleValue;
    }

    @Override
    public void setTouchListener(TouchListener listener) {
        super.setTouchListener(listener);
    }

    @Override
    public void zoomImage(TouchMoveListener state) {
        // Removing before posting keeps a single loop however often this is called; a call with a
        // new state just redirects the running loop.
        this.zoomState = state;
        handler.removeCallbacks(zoomRunnable);
        handler.postDelayed(zoomRunnable, delay);
    }

    @Override
    public void rotateImage(TouchScaleListener state, TouchCallback callback) {
        if (mode == CollageType.PHOTO_FRAMES) {
            this.rotationState = state;
            handler.removeCallbacks(rotateRunnable);
            handler.postDelayed(rotateRunnable, delay);
        } else {
            super.rotateImage(state, callback);
        }
    }

    @Override
    public void stopAnimations() {
        // These removals are the only way the two repeating loops end.
        handler.removeCallbacks(zoomRunnable);
        handler.removeCallbacks(rotateRunnable);
        super.stopAnimations();
    }
}
