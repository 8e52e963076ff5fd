/*
 * Draws a circular progress indicator behind the image. A ring outline, a filled pie wedge
 * starting at the top and a theme-colored inner disk are painted first, and the image is drawn
 * over them. The constructor sets defaults, then applies any XML attributes over them.
 * onSizeChanged fixes the geometry from the view size. setProgress and setMaxProgress turn
 * progress into the wedge's sweep angle and a percentage.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.aldaren.photocollage.catfacepro.R;

import unnamed.DensityUtil;
import unnamed.ThemeColorUtil;

public class CircleBarImageView extends AppCompatImageView {

    private float centerX;
    private float centerY;

    private float outerRadius;
    private float innerRadius;

    /**
     * Degrees as used by drawArc: 270 puts the start at the top of the circle, and a positive
     * sweep runs clockwise.
     */
    private float startAngle;
    private float sweepAngle;

    private float borderWidth;

    private int progress;
    private int maxProgress;
    /**
     * Progress as a percentage of maxProgress, kept in step by setProgress; 50 of 100 gives 50.
     */
    private float progressPercent;

    private RectF arcBounds;

    private Paint ringPaint;
    private Paint sweepPaint;
    private Paint innerPaint;

    public CircleBarImageView(Context context) {
        this(context, null);
    }

    public CircleBarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
        // initPaints must run first: loadAttributes reads the paints' colors as attribute defaults
        // and overwrites their stroke widths.
        loadAttributes(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;
        // The ring's radius is 80 percent of half the shorter side. A 200x100 view gives center
        // (100, 50), outerRadius 40 and innerRadius 40 minus the border width. innerRadius is
        // derived only here, from the border width current at the size change.
        outerRadius = Math.min(centerX, centerY) * 80 / 100;
        innerRadius = outerRadius - borderWidth;
        arcBounds.set(centerX - outerRadius, centerY - outerRadius,
                centerX + outerRadius, centerY + outerRadius);
    }

    private void initPaints(Context context) {
        progress = 50;
        maxProgress = 100;
        progressPercent = progress * 100f / maxProgress;
        startAngle = 270;
        sweepAngle = 0;
        borderWidth = DensityUtil.dpToPx(context, 2f);
        arcBounds = new RectF();

        ringPaint = new Paint();
        ringPaint.setColor(0xFF404040);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(borderWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        sweepPaint = new Paint();
        sweepPaint.setColor(Color.WHITE);
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStrokeWidth(borderWidth);
        sweepPaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint();
        // innerPaint keeps Paint's default fill style, so the inner circle is drawn as a solid
        // disk.
        innerPaint.setColor(ThemeColorUtil.getThemeColor(context));
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeWidth(borderWidth);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.CircleBarImageView);
            int ringColor = a.getColor(R.styleable.CircleBarImageView_cbBorderColor, ringPaint.getColor());
            int sweepColor = a.getColor(R.styleable.CircleBarImageView_cbSweepColor, sweepPaint.getColor());
            progress = a.getColor(R.styleable.CircleBarImageView_cbProgress, progress);
            maxProgress = a.getColor(R.styleable.CircleBarImageView_cbMax, maxProgress);
            borderWidth = a.getDimension(R.styleable.CircleBarImageView_cbBorderWidth, borderWidth);
            ringPaint.setStrokeWidth(borderWidth);
            sweepPaint.setStrokeWidth(borderWidth);
            innerPaint.setStrokeWidth(borderWidth);
            // The division is in float, so a zero maxProgress yields Infinity or NaN rather than
            // an exception. setProgress also turns the progress into the sweep angle.
            setProgress(progress);

            ringPaint.setColor(ringColor);
            sweepPaint.setColor(sweepColor);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn back to front: the ring outline, then the pie wedge out to outerRadius, then the
        // inner disk over the wedge's middle, so the wedge shows only as a band borderWidth wide.
        // super draws the image last, on top of all three.
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, sweepPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        super.onDraw(canvas);
    }

    public void setCircleColor(int ringColor, int innerColor) {
        // Only the ring and inner disk change color; the wedge keeps the sweep color.
        ringPaint.setColor(ringColor);
        innerPaint.setColor(innerColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        ringPaint.setStrokeWidth(this.borderWidth);
        sweepPaint.setStrokeWidth(this.borderWidth);
        innerPaint.setStrokeWidth(this.borderWidth);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The sweep is measured from half of maxProgress. With max 100, progress 75 gives (75 -
        // 50) / 100 * 360 = 90 degrees clockwise, 50 gives no wedge, and 25 gives -90, drawn
        // counterclockwise. maxProgress / 2 is integer division.
        sweepAngle = (this.progress - maxProgress / 2) / (float) maxProgress * 360f;
        progressPercent = this.progress * 100f / maxProgress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Reapplies the stored progress so the sweep angle and percentage follow the new maximum.
        setProgress(progress);
    }

    public int getMaxProgress() {
        return maxProgress;
    }
}
