/*
 * Layout holding one lock icon, with a filled circle centered on its top-right corner drawn behind
 * the icon. The circle's color and the icon's image level follow a LockFilterType. The attributes
 * give the initial state, the locked and unlocked colors, the icon size and margin, and the
 * drawable. They are read by index into the styleable. The icon and its layout params are built
 * once in the constructor. setLockType later changes only the color and level, and redraws.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;

import unnamed.DensityUtil;

public class LockShapeView extends LinearLayout {

    public LockShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    public LockShapeView(Context context) {
        this(context, null);
    }

    public LockShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * Field initializers run after the superclass constructor and before loadAttributes, so the
     * path and paint are ready when loadAttributes uses them.
     */
    private Path circlePath = new Path();
    private Paint circlePaint = new Paint();
    private ImageView lockIcon;

    private int lockedColor;
    private int unlockedColor;

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.LockShapeView);
            // Attribute indices: 0 locked color, 1 unlocked color, 2 icon margin, 3 icon size, 4
            // drawable, 5 initial lock state.
            int currentLockState = a.getInt(5, LockFilterType.NONE.getId());
            lockedColor = a.getColor(0, 0xFFFFFF00);
            unlockedColor = a.getColor(1, 0xFF0000FF);
            int defaultMargin = DensityUtil.dpToPx(context, 2f);
            int defaultIconSize = DensityUtil.dpToPx(context, 18f);
            int iconMargin = a.getDimensionPixelSize(2, defaultMargin);
            int iconSize = a.getDimensionPixelSize(3, defaultIconSize);
            int drawableId = a.getResourceId(4, R.drawable.ic_list_lock_outline_24dp);

            // A state id matching neither LOCKED nor UNLOCKED falls back to NONE.
            LockFilterType lockFilterType = LockFilterType.NONE;
            if (currentLockState == LockFilterType.LOCKED.getId()) {
                lockFilterType = LockFilterType.LOCKED;
            } else if (currentLockState == LockFilterType.UNLOCKED.getId()) {
                lockFilterType = LockFilterType.UNLOCKED;
            }

            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);
            // A layout skips onDraw unless told otherwise, and the circle is drawn there.
            setWillNotDraw(false);

            lockIcon = new ImageView(context);
            lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The level is the type id, so a level-list drawable can show a different image per
            // state; applyLockType sets it again below.
            lockIcon.setImageLevel(lockFilterType.getId());
            lockIcon.setImageResource(drawableId);

            // Square icon, 18dp by default, with the same margin, 2dp by default, on all four
            // sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    iconSize,
                    iconSize
            );
            params.topMargin = iconMargin;
            params.bottomMargin = iconMargin;
            params.leftMargin = iconMargin;
            params.rightMargin = iconMargin;

            lockIcon.setLayoutParams(params);

            // lockIcon must exist before this call. No invalidate is needed yet because the view
            // has not been drawn.
            applyLockType(lockFilterType, false);

            addView(lockIcon);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float r = Math.min(width, height) / 2f;
        // The circle is centered on the top-right corner, so only its lower-left quarter is inside
        // the view. For 40x30, r = 15 at (40, 0). Only the circle for the current size is kept.
        circlePath.reset();
        circlePath.addCircle(width, 0, r, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A layout's onDraw runs before its children are drawn, so the circle sits behind the lock
        // icon.
        canvas.drawPath(circlePath, circlePaint);
    }

    public void setLockType(LockFilterType lockType) {
        applyLockType(lockType, true);
    }

    private void applyLockType(LockFilterType lockType, boolean invalidate) {
        lockIcon.setImageLevel(lockType.getId());
        switch (lockType) {
            case LOCKED:
                circlePaint.setColor(lockedColor);
                break;
            case UNLOCKED:
                circlePaint.setColor(unlockedColor);
                break;
            // NONE and any other type paint the circle fully transparent, so only the icon shows.
            default:
                circlePaint.setColor(0x00000000);
        }
        if (invalidate) {
            invalidate();
        }
    }
}
