// Stand-in for jcmore2's Collage multi-touch listener (com.jcmore2.collage, not served). One finger
// drags the touched view; two fingers also pinch-scale and rotate it. All fields are private, so a subclass's own names are never shadowed.
package com.jcmore2.collage;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {
    private boolean reseed = true;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Pointer positions in the parent's coordinates, which do not move with the view.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        e.offsetLocation(view.getLeft(), view.getTop());
        int count = e.getPointerCount();
        float x = e.getX(0);
        float y = e.getY(0);
        float span = 0f;
        float angle = 0f;
        if (count > 1) {
            float dx = e.getX(1) - x;
            float dy = e.getY(1) - y;
            x = (x + e.getX(1)) / 2;
            y = (y + e.getY(1)) / 2;
            span = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        e.recycle();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The fingers changed, so the next move starts from where they are then.
                reseed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!reseed) {
                    view.setTranslationX(view.getTranslationX() + x - lastX);
                    view.setTranslationY(view.getTranslationY() + y - lastY);
                    if (count > 1 && lastSpan > 0f) {
                        float scale = span / lastSpan;
                        view.setScaleX(view.getScaleX() * scale);
                        view.setScaleY(view.getScaleY() * scale);
                        view.setRotation(view.getRotation() + angle - lastAngle);
                    }
                }
                reseed = false;
                lastX = x;
                lastY = y;
                lastSpan = span;
                lastAngle = angle;
                break;
        }
        return true;
    }
}
