/*
 * Acts as a collage cell container that stacks a CollageImageView under a half-transparent black
 * overlay, clips drawing to the cell shape and holds per-cell data for callers. setup must run
 * before any method that reaches the children, and before a draw without a bound path, because it
 * creates both children plus the path and rectangle onDraw reuses. Most image methods forward to
 * the image view, while selections come back through an internal listener that reports this layout
 * instead of null. onLayout records the size the rounded-rectangle clip uses.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldaren.photocollage.catfacepro.R;

import java.util.ArrayList;

import unnamed.Sticker;

public final class CollageLayoutView extends RelativeLayout {

    private Context context;
    private CollageImageView collageImageView;
    private ImageView overlayView;

    /**
     * When set, this path replaces the rounded rectangle as the clip; roundPath and bounds are
     * reused on every draw rather than recreated.
     */
    private Path boundPath;
    private Path roundPath;

    private RectF bounds;
    /**
     * Radius used for both axes of the fallback rounded clip.
     */
    private int corner;
    private int width;
    private int height;
    private int padding;
    /**
     * Last values passed to setX and setY, returned unchanged by getRealPx and getRealPy.
     */
    private float realPx;
    private float realPy;

    /**
     * Stored only for callers; nothing here reads itemCollage, imageFilePath, orderLayout or
     * cornerPath.
     */
    private Sticker itemCollage;
    private String imageFilePath;
    private int orderLayout;
    private Path cornerPath;

    private CollageListener collageListener;
    /**
     * Installed on the image view by setOnCollageListener; the outer listener may still be null,
     * in which case the selection is dropped.
     */
    private final CollageListener internalListener = new CollageListener() {
        @Override
        public void onCollageSelected(CollageLayoutView layoutView) {
            if (collageListener != null) {
                collageListener.onCollageSelected(CollageLayoutView.this);
            }
        }
    };

    public CollageLayoutView(Context context) {
        this(context, null);
    }

    public CollageLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public CollageLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Kept for the fallback clip in onDraw, which follows the size from the latest layout pass
        // rather than the size given to setup.
        this.width = r - l;
        this.height = b - t;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The children are null until setup runs, hence the checks here and in invalidate.
        if (collageImageView != null) {
            collageImageView.requestLayout();
        }
        if (overlayView != null) {
            overlayView.requestLayout();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (collageImageView != null) {
            collageImageView.invalidate();
        }
        if (overlayView != null) {
            overlayView.invalidate();
        }
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (boundPath != null) {
            canvas.clipPath(boundPath);
        } else {
            // Rebuilt on every draw from the current width, height and corner, so a new corner
            // shows on the next draw.
            roundPath.reset();
            bounds.set(0, 0, width, height);
            roundPath.addRoundRect(bounds, corner, corner, Path.Direction.CW);
            roundPath.close();
            canvas.clipPath(roundPath);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        this.realPx = x;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        this.realPy = y;
    }

    /**
     * Adds the image first and the overlay second so the overlay draws above it; the image view's
     * viewWidth and viewHeight take these setup sizes, which calculateFitScale reads.
     */
    public void setup(int width, int height, CollageType mode) {
        this.roundPath = new Path();
        this.bounds = new RectF();
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(width, height));
        setBackgroundColor(Color.TRANSPARENT);
        setClipChildren(true);

        this.collageImageView = new CollageImageView(context, mode);
        collageImageView.viewWidth = width;
        collageImageView.viewHeight = height;
        collageImageView.setLayoutParams(new LayoutParams(width, height));
        collageImageView.setBackgroundColor(Color.TRANSPARENT);
        collageImageView.setVisibility(View.VISIBLE);

        this.overlayView = new ImageView(context);
        overlayView.setLayoutParams(new LayoutParams(width, height));
        // Stays hidden until setOverlayVisible shows it, and then dims the image with 50% black.
        overlayView.setAlpha(0.5f);
        overlayView.setBackgroundColor(Color.BLACK);
        overlayView.setVisibility(View.GONE);

        addView(collageImageView);
        addView(overlayView);
    }

    /**
     * Edits the LayoutParams of this view and both children in place, keeping all three the same
     * size; the image view's viewWidth and viewHeight keep the setup values.
     */
    public void setSize(int w, int h) {
        ViewGroup.LayoutParams params = getLayoutParams();
        ViewGroup.LayoutParams imageParams = collageImageView.getLayoutParams();
        ViewGroup.LayoutParams overlayParams = overlayView.getLayoutParams();
        params.width = w;
        params.height = h;
        imageParams.width = w;
        imageParams.height = h;
        overlayParams.width = w;
        overlayParams.height = h;
    }

    public float getRealPx() {
        return realPx;
    }

    public float getRealPy() {
        return realPy;
    }

    /**
     * The cast truncates toward zero, so 2.9 becomes 2.
     */
    public void setPadding(float padding) {
        setPadding((int) padding);
    }

    /**
     * Stores the value for getPadding only; the view's real padding is left unchanged.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setBoundPath(Path boundPath) {
        this.boundPath = boundPath;
    }

    public Path getBoundPath() {
        return boundPath;
    }

    public void setCornerPath(Path cornerPath) {
        this.cornerPath = cornerPath;
    }

    public Path getCornerPath() {
        return cornerPath;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void setPointPathList(ArrayList<PointF> listPoints) {
        collageImageView.setPointPathList(listPoints);
    }

    public void setItemCollage(Sticker itemCollage) {
        this.itemCollage = itemCollage;
    }

    public Sticker getItemCollage() {
        return itemCollage;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setOrderLayout(int orderLayout) {
        this.orderLayout = orderLayout;
    }

    public int getOrderLayout() {
        return orderLayout;
    }

    public void resetImage() {
        collageImageView.resetImage();
    }

    public void clearImage() {
        collageImageView.clearImage();
    }

    /**
     * The image view always gets the internal listener, and the given listener, even null, is the
     * one internalListener calls.
     */
    public void setOnCollageListener(CollageListener listener) {
        collageImageView.setOnCollageListener(internalListener);
        this.collageListener = listener;
    }

    public CollageImageView getCollageImageView() {
        return collageImageView;
    }

    /**
     * Marks the cell as holding a real bitmap, which matters for PHOTO_FRAMES cells that start
     * unmarked, and clears the old image before setting the new one.
     */
    public void setCollageBitmap(Bitmap bitmap) {
        collageImageView.setBitmapDisplayed(true);
        collageImageView.clearImage();
        collageImageView.setImageBitmap(bitmap);
    }

    public boolean isBitmapDisplayed() {
        return collageImageView.isBitmapDisplayed();
    }

    public void setCollageResource(int resId) {
        collageImageView.setImageResource(resId);
    }

    /**
     * Acts only when visibility actually changes, so repeated calls do not restart the fade; with
     * animate false the change is immediate.
     */
    public void setOverlayVisible(boolean visible, boolean animate) {
        if (visible) {
            if (overlayView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
                if (animate) {
                    Animation animation = AnimationUtils.loadAnimation(CollageLayoutView.this.getContext(),
                        R.anim.collage_fade_in);
                    overlayView.startAnimation(animation);
                }
            }
        } else {
            if (overlayView.getVisibility() != View.GONE) {
                overlayView.setVisibility(View.GONE);
                if (animate) {
                    Animation animation = AnimationUtils.loadAnimation(CollageLayoutView.this.getContext(),
                        R.anim.collage_fade_out);
                    overlayView.startAnimation(animation);
                }
            }
        }
    }

    public void unlockTouch() {
        collageImageView.unlockTouch();
    }

    public void lockTouch() {
        collageImageView.lockTouch();
    }

    public void setTouchListener(TouchImageView.TouchListener listener) {
        collageImageView.setTouchListener(listener);
    }

    public void rotateImage(TouchImageView.TouchScaleListener state, TouchCallback callback) {
        collageImageView.clearImage();
        collageImageView.rotateImage(state, callback);
    }

    public void zoomImage(TouchImageView.TouchMoveListener state) {
        collageImageView.zoomImage(state);
    }

    /**
     * Ends both repeating loops started by zoomImage and rotateImage, as well as the superclass
     * animations.
     */
    public void stopAnimations() {
        collageImageView.stopAnimations();
    }
}
