/*
 * Holds three seek bars, for size, corners and border, and forwards user changes to one listener
 * tagged with the bar's id. On creation, the corners and border ranges are derived from the
 * screen's shorter side. setProgress later puts all three bars on a 0 to 100 scale.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.R;

public class NavigationSeekBarView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private OnValueChangedListener seekBarListener;
    private SeekBar cornersSeekBar;
    private SeekBar sizeSeekBar;
    private SeekBar borderSeekBar;

    public NavigationSeekBarView(Context context) {
        this(context, null);
    }

    public NavigationSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationSeekBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.navigation_seekbar_view, this);
        this.cornersSeekBar = findViewById(R.id.seekBarCorners);
        this.sizeSeekBar = findViewById(R.id.seekBarSize);
        this.borderSeekBar = findViewById(R.id.seekBarBorder);
        this.cornersSeekBar.setOnSeekBarChangeListener(this);
        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        this.borderSeekBar.setOnSeekBarChangeListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Ranges scale with the shorter screen side. At 1080 by 1920 pixels, min is 1080, so
        // corners run to 270 and border to 90, and border starts at 90 / 10 = 9.
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        this.sizeSeekBar.setMax(100);
        this.cornersSeekBar.setMax(min / 4);
        this.borderSeekBar.setMax(min / 12);
        this.sizeSeekBar.setProgress(100);
        this.cornersSeekBar.setProgress(0);
        this.borderSeekBar.setProgress(this.borderSeekBar.getMax() / 10);
    }

    public void release() {
        // After this, setProgress and setProgressFilter would throw NullPointerException.
        this.borderSeekBar = null;
        this.cornersSeekBar = null;
        this.sizeSeekBar = null;
        this.seekBarListener = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as in setProgress, is not echoed to the listener.
        if (!fromUser) {
            return;
        }
        if (this.seekBarListener != null) {
            // Dispatches by view id. A bar with any other id is ignored.
            if (seekBar.getId() == R.id.seekBarSize) {
                this.seekBarListener.onValueChanged(R.id.seekBarSize, progress);
            } else if (seekBar.getId() == R.id.seekBarBorder) {
                this.seekBarListener.onValueChanged(R.id.seekBarBorder, progress);
            } else if (seekBar.getId() == R.id.seekBarCorners) {
                this.seekBarListener.onValueChanged(R.id.seekBarCorners, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setProgressFilter() {
        setProgress(50, 50, 50);
    }

    public void setProgress(int sizeProgress, int cornersProgress, int borderProgress) {
        // Each maximum is set to 100 before its progress, so values above an older, smaller
        // maximum are not clamped to it. With a border maximum of 90, for example, 95 would
        // otherwise be cut to 90.
        this.sizeSeekBar.setMax(100);
        this.cornersSeekBar.setMax(100);
        this.borderSeekBar.setMax(100);
        this.sizeSeekBar.setProgress(sizeProgress);
        this.cornersSeekBar.setProgress(cornersProgress);
        this.borderSeekBar.setProgress(borderProgress);
    }

    public void updateCornerVisibility(int gridCount) {
        // Only hides the corner controls. A later call with a larger count does not show them
        // again.
        if (gridCount <= 1) {
            findViewById(R.id.layout_corner).setVisibility(View.GONE);
        }
    }

    public void setOnSeekBarChangeListener(OnValueChangedListener onValueChangedListener) {
        this.seekBarListener = onValueChangedListener;
    }
}
