/*
 * Sends synthetic pinch and double-tap events to the zoom test screen and checks both the
 * picture's scale and the scale lines the screen prints to stderr. touch places every pointer on
 * the vertical line through the view's centre and stamps each event from one shared clock that
 * only moves forward. pinch and doubleTap are fixed sequences of touch calls. stderr is swapped
 * for a buffer during the test and restored after it.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.activity.ActivityTest;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * On the zoom test screen a pinch or a double tap scales the picture, and the screen
 * writes each scale its ZoomLayout reports to stderr.
 */
public class ZoomTest extends AppTestBase {
    /**
     * The original stream is captured when the test object is built, so restoreErr can put it back
     * even if the test fails.
     */
    private final PrintStream stderr = System.err;
    private View zoom;
    /**
     * One clock serves every event. Each gesture adds 500 ms so it is not read as part of the one
     * before, and each event adds 20 ms.
     */
    private long time = SystemClock.uptimeMillis();

    @After
    public void restoreErr() {
        System.setErr(stderr);
    }

    @Test
    public void pinchAndDoubleTapReportScale() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        zoom = launch(new Intent(context, ActivityTest.class)).findViewById(R.id.layout_zoom);
        View picture = ((ViewGroup) zoom).getChildAt(0);

        // Fingers 200 px apart, drawn to 240 px (the gesture starts at 1x), then to 360 px.
        pinch(100, 120, 180);
        assertEquals(1.5f, picture.getScaleX(), 0.01f);
        // A double tap while zoomed goes back to 1x, another one zooms to 2x.
        doubleTap();
        doubleTap();
        assertEquals(2f, picture.getScaleY(), 0.01f);
        // Four times wider again stops at 4x.
        pinch(100, 120, 480);
        assertEquals(4f, picture.getScaleX(), 0.01f);
        // The device log shares stderr: only the screen's lines count.
        StringBuilder reports = new StringBuilder();
        // The prefix ", scale: " is 9 characters long, so substring(9) keeps only the number.
        for (String line : err.toString().split("\n")) {
            if (line.startsWith(", scale: ")) {
                reports.append(line.substring(9)).append(' ');
            }
        }
        assertEquals("1.0 1.5 1.0 2.0 2.0 4.0 ", reports.toString());
    }

    /** Two fingers on the vertical through the centre, each start, begin, then end px from it. */
    private void pinch(float start, float begin, float end) {
        // The pointer index is shifted into the action's index bits, so POINTER_DOWN and
        // POINTER_UP refer to pointer 1, the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        time += 500;
        touch(MotionEvent.ACTION_DOWN, -start);
        // Pointer 0 stays at -start while pointer 1 goes down at +start, so the fingers begin 2 ×
        // start apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | second, -start, start);
        touch(MotionEvent.ACTION_MOVE, -begin, begin);
        touch(MotionEvent.ACTION_MOVE, -end, end);
        touch(MotionEvent.ACTION_POINTER_UP | second, -end, end);
        touch(MotionEvent.ACTION_UP, -end);
    }

    private void doubleTap() {
        // Trace: the first down comes at +520 ms and the up at +540; after the extra 100 ms, the
        // second down comes at +660. That gap of 120 ms is well inside Android's usual double-tap
        // timeout.
        time += 500;
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        time += 100;
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
    }

    /** Fingers at these heights from the centre, 20 ms after the last event. */
    private void touch(int action, float... dy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[dy.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[dy.length];
        for (int i = 0; i < dy.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids match their index, 0 and 1, so each finger keeps the same id for the
            // whole gesture.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = zoom.getWidth() / 2f;
            coords[i].y = zoom.getHeight() / 2f + dy[i];
        }
        time += 20;
        // Down time and event time are both the current clock, and pressure and size are both 1.
        zoom.dispatchTouchEvent(
                MotionEvent.obtain(time, time, action, dy.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
