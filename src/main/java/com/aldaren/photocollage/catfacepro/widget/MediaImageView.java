/*
 * Image view whose measured height is always 16:9 of its measured width.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class MediaImageView extends AppCompatImageView {

    public MediaImageView(Context context) {
        super(context);
    }

    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec size whatever its mode, and the height truncates: 320
        // gives 180, 100 gives 56.
        int height = width * 9 / 16;
        setMeasuredDimension(width, height);
    }
}
