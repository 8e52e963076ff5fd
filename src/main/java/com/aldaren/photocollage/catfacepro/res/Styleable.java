package com.aldaren.photocollage.catfacepro.res;

import com.aldaren.photocollage.catfacepro.R;

/**
 * Attribute arrays of the app's custom views (declared in res/values/attrs.xml). The views read
 * their TypedArray by index; each index constant names the attribute at that index.
 */
public final class Styleable {
    public static final int[] CircleBarImageView = R.styleable.CircleBarImageView;
    public static final int CircleBarImageView_cbBorderColor = R.styleable.CircleBarImageView_cbBorderColor;
    public static final int CircleBarImageView_cbBorderWidth = R.styleable.CircleBarImageView_cbBorderWidth;
    public static final int CircleBarImageView_cbMax = R.styleable.CircleBarImageView_cbMax;
    public static final int CircleBarImageView_cbProgress = R.styleable.CircleBarImageView_cbProgress;
    public static final int CircleBarImageView_cbSweepColor = R.styleable.CircleBarImageView_cbSweepColor;

    public static final int[] LockShapeView = R.styleable.LockShapeView;
    public static final int LockShapeView_lockColorLocked = R.styleable.LockShapeView_lockColorLocked;
    public static final int LockShapeView_lockColorUnlocked = R.styleable.LockShapeView_lockColorUnlocked;
    public static final int LockShapeView_lockIconMargin = R.styleable.LockShapeView_lockIconMargin;
    public static final int LockShapeView_lockIconSize = R.styleable.LockShapeView_lockIconSize;
    public static final int LockShapeView_lockIconSrc = R.styleable.LockShapeView_lockIconSrc;
    public static final int LockShapeView_lockState = R.styleable.LockShapeView_lockState;

    public static final int[] DrawingView = R.styleable.DrawingView;
    public static final int DrawingView_drawingDebug = R.styleable.DrawingView_drawingDebug;
    public static final int DrawingView_drawingEnabled = R.styleable.DrawingView_drawingEnabled;

    private Styleable() {
    }
}
