/*
 * Text field that reports a guess at whether the soft keyboard is open to one optional listener.
 * Gaining focus reports open and losing it reports closed. A back key release seen before the
 * input method handles it also reports closed, since back can hide the keyboard while focus stays.
 * The same closed state can therefore be reported twice in a row.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyboardEditText extends AppCompatEditText {

    /**
     * Receives the field that raised the event and true for open, false for closed.
     */
    public interface OnKeyboardListener {
        void onKeyboardStateChanged(KeyboardEditText target, boolean keyboardOpened);
    }

    private OnKeyboardListener listener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Gaining focus reports the keyboard open, losing it reports it closed.
        if (listener != null) {
            listener.onKeyboardStateChanged(this, focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back reports, so a single press gives one callback; the event still
        // goes on to the normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onKeyboardStateChanged(this, false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }
}
