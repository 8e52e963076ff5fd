/*
 * Pinch-zoom and pan container for one child. A ScaleGestureDetector supplies scale changes and a
 * GestureDetector supplies drags and double taps. Both feed setScale and translate, which clamp
 * the shared scale and offsets, apply them to child 0 and report each change to the ZoomListener.
 * Touches reach the detectors once onInterceptTouchEvent claims the gesture from the children, or
 * when no child consumes it. setScale always re-clamps the offsets, so scale and translation stay
 * consistent. Only the first child is moved.
 */
package com.aldaren.photocollage.catfacepro.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that zooms its first child with a pinch, pans it with a drag while zoomed, and toggles
 * between 1x and 2x on a double tap. The child is kept covering the frame.
 */
public class ZoomLayout extends FrameLayout {
    /**
     * Scale stays between 1 and 4. At 1 the pan range is zero, so the child sits exactly in place.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean enableTouch = true;
    private ZoomListener listener;
    /**
     * The current zoom factor and offsets of child 0. They change only through setScale and
     * translate, which keep the offsets inside the pan range for this scale.
     */
    private float scale = 1f;
    private float translateX;
    private float translateY;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onZoomStart();
                }
                // Returning true lets the detector go on sending onScale for this pinch.
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so it multiplies the running
                // scale: at 2 with a factor of 1.1 the new scale is 2.2, and it is clamped to 4 at
                // most.
                setScale(scale * detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onZoomEnd();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are subtracted. A finger moving right by 10 gives distanceX -10, and the offset
                // grows by 10.
                translate(translateX - distanceX, translateY - distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onZoomStart();
                }
                // A double tap at any zoom above 1 snaps back to 1, and at 1 it zooms to 2. The
                // tap position is not used.
                setScale(scale > MIN_SCALE ? MIN_SCALE : 2f);
                if (listener != null) {
                    listener.onZoomEnd();
                }
                return true;
            }
        });
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void setOnZoomLayoutListener(ZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Two fingers always zoom; one finger pans only while zoomed in.
        return enableTouch && (ev.getPointerCount() > 1 || scale > MIN_SCALE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch) {
            // With touch off the frame behaves as a plain FrameLayout. The detectors see nothing,
            // so scale and offsets stay as they are.
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event first. The gesture detector is skipped during a
        // pinch so the fingers' movement is not also read as a drag or a double tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always true, so the frame keeps receiving the rest of the gesture.
        return true;
    }

    private void setScale(float newScale) {
        // The value is clamped first, so the child and listener.onScale only ever see values from
        // 1 to 4.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        View child = getChildAt(0);
        if (child != null) {
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        if (listener != null) {
            listener.onScale(scale);
        }
        // A smaller scale may leave the old offset outside the new bounds.
        translate(translateX, translateY);
    }

    private void translate(float x, float y) {
        View child = getChildAt(0);
        // With no child there is nothing to bound against, and the offsets are left unchanged.
        if (child == null) {
            return;
        }
        // The child scales about its centre, so it may move by half its extra size either way.
        float maxX = child.getWidth() * (scale - 1f) / 2f;
        float maxY = child.getHeight() * (scale - 1f) / 2f;
        // Example: a 400-pixel-wide child at scale 2 is drawn 800 wide and overhangs by 200 on
        // each side, so translateX is held within -200 to 200. At scale 1 the range collapses to
        // 0.
        float newX = Math.max(-maxX, Math.min(maxX, x));
        float newY = Math.max(-maxY, Math.min(maxY, y));
        // Only a real change is applied and reported. A re-clamp from setScale that leaves the
        // offset where it was therefore sends no onTranslateX.
        if (newX != translateX) {
            translateX = newX;
            child.setTranslationX(newX);
            if (listener != null) {
                listener.onTranslateX(newX);
            }
        }
        if (newY != translateY) {
            translateY = newY;
            child.setTranslationY(newY);
            if (listener != null) {
                listener.onTranslateY(newY);
            }
        }
    }
}
