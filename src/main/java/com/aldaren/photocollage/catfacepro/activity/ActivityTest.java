/*
 * Shows a ZoomLayout with touch enabled and a listener whose only action is printing each scale
 * value to standard error. The start, end and translate callbacks are empty.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.widget.photo.ZoomLayout;
import com.aldaren.photocollage.catfacepro.widget.photo.ZoomListener;

public class ActivityTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ZoomLayout zoomLayout = findViewById(R.id.layout_zoom);
        // Touch is switched on explicitly, before the listener is attached.
        zoomLayout.setEnableTouch(true);
        zoomLayout.setOnZoomLayoutListener(new ZoomListener() {
            @Override
            public void onZoomStart() {

            }

            @Override
            public void onTranslateX(float x) {

            }

            @Override
            public void onZoomEnd() {

            }

            @Override
            public void onTranslateY(float y) {

            }

            @Override
            public void onScale(float scale) {
                // Every scale change writes a line to System.err, for example ", scale: 1.5".
                System.err.println(", scale: " + scale);
            }
        });
    }
}
