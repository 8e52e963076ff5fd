/*
 * Null-safe wrappers around common View calls. Each method does nothing when handed a null view,
 * so callers can pass views that a layout may lack. attachTouchListener turns raw touch events
 * into three callbacks. show undoes both hide and disable by resetting visibility, enabled state
 * and alpha together.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Small null-safe view helpers: click and touch listeners, visibility and enabled state.
 */
public class ViewClickHelper {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Reports ACTION_DOWN, ACTION_MOVE and ACTION_UP/ACTION_CANCEL as the three listener phases.
     */
    public static void attachTouchListener(View view, final OnStickerTouchListener listener) {
        if (view == null) {
            return;
        }
        // The listener is not null-checked, so it must be non-null or the first event throws.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTouchDown(v, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        listener.onTouchMove(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.onTouchUp(v, event);
                        break;
                }
                // Returning true for every action, including ones not forwarded such as a second
                // pointer going down, consumes the whole gesture, so the view's own click handling
                // never sees these events.
                return true;
            }
        });
    }

    /**
     * Makes the view visible and enabled again, undoing hide and disable.
     */
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            // Alpha is reset because disable dims the view to 0.4; restoring visibility and
            // enabled state alone would leave a once-disabled view grey.
            view.setAlpha(1f);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the view in place but greyed out and not clickable.
     */
    public static void disable(View view) {
        if (view != null) {
            view.setEnabled(false);
            // The view is dimmed to 40% opacity, and show puts it back to 1.
            view.setAlpha(0.4f);
        }
    }
}
