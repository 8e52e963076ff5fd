/*
 * Builds and manages a collage of photo cells inside one RelativeLayout. setup must run first: it
 * creates a full-size background layer and, above it, a scaled container that holds the photo
 * cells with a border view drawn over them. updateLayout then takes one of two paths. For
 * layoutType 1 in PHOTO_COLLAGE mode it builds a single cell clipped to a bound path; otherwise it
 * builds one cell per item that CollageLayoutHelper returns for the type and subtype. Padding,
 * corner, size and background are kept in fields and applied again to every cell and to the border
 * whenever the layout, the size or a setting changes. Cells report taps back through this view's
 * CollageListener, and image loads report completion through LoadedCollageListener.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.glide.RoundedCornerTransform;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import unnamed.BitmapScaler;
import unnamed.BoundPathFactory;
import unnamed.CollageItemHelper;
import unnamed.CollageLayoutHelper;
import unnamed.Sticker;

/**
 * Passes itself to each cell it builds as that cell's CollageListener, so a tap on any cell comes
 * back through onCollageSelected here before this view forwards it to its own listener.
 */
public class CollageGroupView extends RelativeLayout implements CollageListener {

    private Context context;
    /**
     * Stays NONE until setup supplies the mode, and the mode decides which build path updateLayout
     * takes.
     */
    private CollageType collageType = CollageType.NONE;
    private CollageLayoutHelper collageLayoutHelper;
    private int layoutWidth, layoutHeight;
    /**
     * Start at -1 (init and clear), so the first updateLayout always sees both the type and the
     * subtype as changed and builds views from scratch.
     */
    private int layoutType, layoutSubType;
    /**
     * Set by updateLayout before it delegates. A type change rebuilds every cell, while a
     * subtype-only change reshapes the existing cells.
     */
    private boolean layoutTypeChanged, layoutSubTypeChanged;
    /**
     * Percent scale of the whole collage, where 100 means unscaled; updateScale divides it by 100.
     */
    private int maxSize, currentSize;
    /**
     * Corner and padding are in pixels, and their maxima come from the shorter side of the collage
     * in setup.
     */
    private int maxCorner, currentCorner;
    private int maxPadding, currentPadding;
    private CollageLayoutView collageLayoutSelected;
    private int backgroundColor;
    /**
     * One-shot guard, so setLayoutParamPhotoEffectView resizes the views only on its first call.
     */
    private boolean effectApplied;

    /**
     * Index i holds the view built from item i of the helper's list, and applySize and subtype
     * changes pair views with items by that index.
     */
    private ArrayList<CollageLayoutView> collageLayoutViews;
    private RelativeLayout photoContainer;
    private RelativeLayout backgroundLayer, scaledContainer;
    private BorderView borderView;

    /**
     * Built lazily at the current size, and indexed by layoutSubType in photo-collage mode.
     */
    private ArrayList<Path> boundPaths;
    /**
     * Loads that finished (success or failure) for the cells currently in collageLayoutViews; when
     * it reaches the list size the loaded listener fires once.
     */
    private int loadedCount;
    private LoadedCollageListener loadedCollageListener;
    private CollageListener collageListener;

    public CollageGroupView(Context context) {
        this(context, null);
    }

    public CollageGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CollageGroupView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        layoutType = -1;
        layoutSubType = -1;
        this.context = context;
        collageLayoutViews = new ArrayList<>();
    }

    public void setup(int layoutWidth, int layoutHeight, CollageType collageType) {

        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.collageType = collageType;

        // Integer math on the shorter side. For example 1080x1920 gives min 1080, maxPadding 90
        // and maxCorner 270, and the starting padding is 9 in PHOTO_COLLAGE mode and 0 in every
        // other mode.
        int min = Math.min(this.layoutWidth, this.layoutHeight);
        maxSize = 100;
        maxPadding = min / 12;
        maxCorner = min / 4;
        currentSize = 100;
        currentCorner = 0;
        currentPadding = collageType == CollageType.PHOTO_COLLAGE ? maxPadding / 10 : 0;

        // Helper sized to the collage; its items carry pixel positions and sizes for this width
        // and height.
        collageLayoutHelper = new CollageLayoutHelper(this.layoutWidth, this.layoutHeight);

        setGravity(Gravity.CENTER);
        setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));

        // setup background layer
        backgroundLayer = new RelativeLayout(this.context);
        backgroundLayer.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));

        // setup scaled container
        scaledContainer = new RelativeLayout(this.context);
        scaledContainer.setGravity(Gravity.CENTER);
        scaledContainer.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));

        // setup photo container
        photoContainer = new RelativeLayout(this.context);
        photoContainer.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));

        // border view
        borderView = new BorderView(this.context);
        borderView.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));
        borderView.setup(this.layoutWidth, this.layoutHeight);

        // The border is added after the photo container so it draws above the cells, and both sit
        // inside scaledContainer so setSizeLayout shrinks them together.
        scaledContainer.addView(photoContainer);
        scaledContainer.addView(borderView);

        // Added first so it paints beneath the scaled container and stays full size when the
        // container is scaled down.
        addView(backgroundLayer);
        addView(scaledContainer);
    }

    /**
     * Drops the containers, as children too, and the helper, so setup must run again before any
     * layout, padding or background call. collageListener is kept. The list object stays, and a
     * pending applyViewLayout runnable checks for the nulled views.
     */
    public void clear() {
        if (boundPaths != null) {
            boundPaths.clear();
        }
        if (collageLayoutViews != null) {
            collageLayoutViews.clear();
        }
        photoContainer = null;
        scaledContainer = null;
        backgroundLayer = null;
        borderView = null;
        collageLayoutSelected = null;
        loadedCollageListener = null;
        collageLayoutHelper = null;
        removeAllViews();
        // As at first, so the next updateLayout builds views again.
        layoutType = -1;
        layoutSubType = -1;
    }

    @Override
    public void onCollageSelected(CollageLayoutView collageLayout) {
        this.collageLayoutSelected = collageLayout;

        int collageCount = collageLayoutViews.size();
        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            if (layoutView != null && layoutView != collageLayout) {
                layoutView.resetImage();
                layoutView.setOverlayVisible(true, true);
            }
        }

        // focus current view
        collageLayout.resetImage();
        collageLayout.setOverlayVisible(false, false);

        // notify
        if (collageListener != null) {
            collageListener.onCollageSelected(collageLayout);
        }
    }

    /**
     * With zero or one cell it returns early and keeps the current selection. Otherwise it drops
     * the selection and hides the overlay on every cell.
     */
    public void clearSelection() {
        int collageCount = collageLayoutViews.size();
        if (collageCount <= 1) {
            return;
        }

        this.collageLayoutSelected = null;

        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            layoutView.setOverlayVisible(false, false);
        }
    }

    /**
     * Calls unlockTouch on every cell; restoreAll below is its counterpart and calls lockTouch on
     * every cell.
     */
    public void releaseAll() {
        int collageCount = collageLayoutViews.size();
        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            layoutView.unlockTouch();
        }
    }

    public void restoreAll() {
        int collageCount = collageLayoutViews.size();
        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            layoutView.lockTouch();
        }
    }

    /**
     * This method and the setCurrent/resetCurrent ones after it act only on the selected cell and
     * do nothing when no cell is selected.
     */
    public void setCurrentTouchListener(TouchImageView.TouchListener listener) {
        if (collageLayoutSelected != null) {
            collageLayoutSelected.setTouchListener(listener);
        }
    }

    public void setCurrentTouchTransform(TouchImageView.TouchScaleListener rotationState, TouchCallback touchCallback) {
        if (collageLayoutSelected != null) {
            collageLayoutSelected.rotateImage(rotationState, touchCallback);
        }
    }

    public void setCurrentTouchMove(TouchImageView.TouchMoveListener zoomState) {
        if (collageLayoutSelected != null) {
            collageLayoutSelected.zoomImage(zoomState);
        }
    }

    public void resetCurrentView() {
        if (collageLayoutSelected != null) {
            collageLayoutSelected.stopAnimations();
        }
    }

    public void setCurrentImageBitmap(Bitmap bitmap, String filePath) {
        if (collageLayoutSelected != null) {
            // The file path is stored before the bitmap is set, so the cell has both once this
            // returns.
            collageLayoutSelected.setImageFilePath(filePath);
            collageLayoutSelected.setCollageBitmap(bitmap);
        }
    }

    public void setCurrentImageBitmap(Bitmap bitmap, int position, String filePath) {

        // Falls back to the cell at position only when nothing is selected. An out-of-range
        // position yields null, and then nothing is set. A cell chosen this way does not go
        // through onCollageSelected, so no overlays change.
        if (collageLayoutSelected == null) {
            this.collageLayoutSelected = getCollageLayoutAt(position);
        }

        setCurrentImageBitmap(bitmap, filePath);
    }

    public boolean hasCurrentImage() {
        return (collageLayoutSelected != null && collageLayoutSelected.isBitmapDisplayed());
    }

    public String getCurrentImageFilePath() {
        String path = null;

        if (collageLayoutSelected != null) {
            path = collageLayoutSelected.getImageFilePath();
        }

        return path;
    }

    public int getCurrentOrderLayout() {
        // Returns 1 when nothing is selected. Cells carry order 100 in photo-collage mode and 10
        // plus their index in grid mode.
        return collageLayoutSelected != null ? collageLayoutSelected.getOrderLayout() : 1;
    }

    public void setOnCollageListener(CollageListener collageListener) {
        this.collageListener = collageListener;
    }

    public CollageLayoutView getCollageLayoutAt(int index) {
        // Returns null for a negative index or one past the end rather than throwing.
        if (this.collageLayoutViews == null || (index <= -1 || index >= this.collageLayoutViews.size())) {
            return null;
        }
        return this.collageLayoutViews.get(index);
    }

    public CollageLayoutView getCollageLayoutSelected() {
        return collageLayoutSelected;
    }

    public int getCurrentCorner() {
        return currentCorner;
    }

    public int getCurrentPadding() {
        return currentPadding;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public int getMaxPadding() {
        return maxPadding;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxCorner() {
        return maxCorner;
    }

    public void setLoadedCollageListener(LoadedCollageListener loadedCollageListener) {
        this.loadedCollageListener = loadedCollageListener;
    }

    public void setLayoutParamPhotoEffectView(int width, int height) {
        // Only in PHOTO_EFFECT mode, and only once. It gives the containers and every cell the
        // given size and fits each image whole with FIT_CENTER. layoutWidth and layoutHeight keep
        // their old values.
        if (collageType != CollageType.PHOTO_EFFECT || effectApplied) {
            return;
        }
        effectApplied = true;
        resizeViews(width, height);
        int collageCount = collageLayoutViews.size();
        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            if (layoutView != null) {
                layoutView.setSize(width, height);
                layoutView.getCollageImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    public void applySize(int width, int height) {
        // Photo-collage mode swaps the bound paths for ones at the new size; every other case
        // rebuilds the helper items at the new size.
        if (layoutType == 1 && collageType == CollageType.PHOTO_COLLAGE) {
            ArrayList<Path> paths = BoundPathFactory.createPaths(width, height);
            // The new paths are accepted only when their count matches the current set, so
            // layoutSubType still indexes a valid path; otherwise the size change is ignored.
            if (paths != null && paths.size() == boundPaths.size()) {
                boundPaths = paths;
                layoutWidth = width;
                layoutHeight = height;
                resizeViews(layoutWidth, layoutHeight);
                // In this mode the list holds a single cell.
                CollageLayoutView collageLayout = collageLayoutViews.get(0);
                if (collageLayout != null) {
                    collageLayout.setSize(layoutWidth, layoutHeight);
                    collageLayout.clearImage();
                    collageLayout.setBoundPath(boundPaths.get(layoutSubType));
                    collageLayout.requestLayout();
                    collageLayout.invalidate();
                    updateBorder(collageLayout);
                }
            }

        } else {
            // The new helper is adopted only if it returns items for the current type and subtype.
            // If it returns none, the old size, helper and views stay untouched.
            CollageLayoutHelper newLayoutHelper = new CollageLayoutHelper(width, height);
            ArrayList<Sticker> collageLayouts = newLayoutHelper.getItems(layoutType, layoutSubType);
            if (collageLayouts != null && !collageLayouts.isEmpty()) {
                collageLayoutHelper = newLayoutHelper;
                layoutWidth = width;
                layoutHeight = height;

                resizeViews(layoutWidth, layoutHeight);

                borderView.resize(layoutWidth, layoutHeight);

                int collageCount = collageLayoutViews.size();
                for (int i = 0; i < collageCount; i++) {
                    CollageLayoutView layoutView = collageLayoutViews.get(i);
                    if (layoutView == null) continue;
                    Sticker layout = collageLayouts.get(i);
                    // Runs after layoutWidth and layoutHeight are updated above, because
                    // isInsideBounds classifies the edges against those fields.
                    adjustItemEdgeRatios(layout);
                    layoutView.setSize((int) layout.getWidth(), (int) layout.getHeight());
                    layoutView.setItemCollage(layout);
                    layoutView.clearImage();
                    layoutView.setOverlayVisible(false, false);
                    layoutView.setX(layout.getPosX());
                    layoutView.setY(layout.getPosY());
                    // Padding first moves and shrinks the cell inside its item rectangle; the
                    // helper then applies the item's layout using the same padding and corner.
                    applyItemPadding(layoutView, layout, currentPadding);
                    applyItemLayout(layoutView, layout);
                    layoutView.setCorner(currentCorner);
                    layoutView.requestLayout();
                    layoutView.invalidate();
                }

                borderView.setCollageViewList(collageLayoutViews);

                boolean isCreatedByColor = true;
                // If the background layer holds a drawable that can be turned into a bitmap, it is
                // rescaled to the new size and applied again as a tiled background. Otherwise the
                // stored color is applied again.
                Bitmap backgroundBitmap = BitmapScaler.toBitmap(backgroundLayer.getBackground());
                if (backgroundBitmap != null) {
                    backgroundBitmap = BitmapScaler.scale(backgroundBitmap, layoutWidth, layoutHeight);
                    if (backgroundBitmap != null) {
                        isCreatedByColor = false;
                        setBackgroundCollage(backgroundBitmap, false);
                    }
                }

                if (isCreatedByColor) {
                    setBackgroundCollage(backgroundColor);
                    // Border padding is refreshed only on the color branch.
                    borderView.setPadding(currentPadding);
                    borderView.postInvalidate();
                }
            }
        }
    }

    /**
     * Writes width and height into the LayoutParams that already exist on this view and its four
     * children, all of which setup created. It does not update layoutWidth or layoutHeight.
     */
    private void resizeViews(int layoutWidth, int layoutHeight) {
        getLayoutParams().width = layoutWidth;
        getLayoutParams().height = layoutHeight;

        backgroundLayer.getLayoutParams().width = layoutWidth;
        backgroundLayer.getLayoutParams().height = layoutHeight;

        scaledContainer.getLayoutParams().width = layoutWidth;
        scaledContainer.getLayoutParams().height = layoutHeight;

        photoContainer.getLayoutParams().width = layoutWidth;
        photoContainer.getLayoutParams().height = layoutHeight;

        borderView.getLayoutParams().width = layoutWidth;
        borderView.getLayoutParams().height = layoutHeight;
    }

    public void setLayout(int layoutType, int layoutSubType) {
        // An empty photo list makes each new cell take the placeholder branch instead of loading
        // an image.
        updateLayout(layoutType, layoutSubType, new ArrayList<String>());
    }

    public void updateLayout(int layoutType, int layoutSubType, ArrayList<String> photos) {

        // remember whether layout type or sub type has changed
        this.layoutTypeChanged = this.layoutType != layoutType;
        this.layoutSubTypeChanged = this.layoutSubType != layoutSubType;
        this.layoutType = layoutType;
        this.layoutSubType = layoutSubType;

        if (this.layoutType == 1 && collageType == CollageType.PHOTO_COLLAGE) {
            setupPhotoCollage(layoutSubType, photos);
        } else {
            setupCollageLayout(layoutType, layoutSubType, photos);
        }
    }

    private void setupPhotoCollage(int layoutSubType, ArrayList<String> photos) {

        // The paths are built once at the current size and reused for every subtype. A subtype
        // past the end returns with no change to the views, but the type and subtype fields have
        // already been updated.
        if (boundPaths == null || boundPaths.isEmpty()) {
            boundPaths = BoundPathFactory.createPaths(layoutWidth, layoutHeight);
        }
        if (layoutSubType >= boundPaths.size()) {
            return;
        }

        // A type change rebuilds the single cell; a subtype-only change just swaps its clip path
        // and refreshes the border.
        if (layoutTypeChanged) {

            collageLayoutViews.clear();
            photoContainer.removeAllViews();

            CollageLayoutView collageLayout = new CollageLayoutView(context);
            collageLayout.setup(layoutWidth, layoutHeight, collageType);
            collageLayout.setBoundPath(boundPaths.get(layoutSubType));
            collageLayout.setOnCollageListener(this);
            collageLayout.setOrderLayout(100);

            // Only the first photo is used. The placeholder branch reports loaded at once, because
            // there is nothing to wait for.
            if (photos != null && !photos.isEmpty()) {
                collageLayout.setImageFilePath(photos.get(0));
                loadImageIntoView(collageLayout, photos.get(0));
            } else {
                collageLayout.setCollageResource(R.drawable.ic_touch_add_drawable);
                if (loadedCollageListener != null) {
                    loadedCollageListener.onCollageLoaded();
                }
            }

            photoContainer.addView(collageLayout);
            collageLayoutViews.add(collageLayout);
            updateBorder(collageLayout);
        } else if (layoutSubTypeChanged) {
            CollageLayoutView collageLayout = collageLayoutViews.get(0);
            if (collageLayout != null) {
                collageLayout.setBoundPath(boundPaths.get(layoutSubType));
                collageLayout.postInvalidate();
                updateBorder(collageLayout);
            }
        }
    }

    private void updateBorder(CollageLayoutView collageLayout) {
        // Puts the border in single-path mode, tracing the cell's clip path with the current
        // padding.
        borderView.setOnePath(collageLayout != null ? collageLayout.getBoundPath() : null);
        borderView.setPadding(currentPadding);
        borderView.postInvalidate();
    }

    private void loadImageIntoView(final CollageLayoutView collageLayout, String filePath) {
        // Loads the same file twice. The first load puts a bitmap sized to the collage, skipping
        // the disk cache, into the cell. The second puts a center-cropped, corner-rounded drawable
        // on the background layer. Only the first load reports to the loaded listener, and it
        // reports on success and on failure alike.
        GlideApp.with(context).asBitmap().load(filePath).apply(ImageOptions.defaultOptions()).override(layoutWidth, layoutHeight)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomViewTarget<CollageLayoutView, Bitmap>(collageLayout) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failure still reports loaded, so a caller waiting on the listener is not left
                // hanging.
                if (loadedCollageListener != null) {
                    loadedCollageListener.onCollageLoaded();
                }
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // prefer the target's own view
                setViewBitmap(view != null ? view : collageLayout, resource);
                try {
                    if (loadedCollageListener != null) {
                        loadedCollageListener.onCollageLoaded();
                    }
                } catch (Throwable th) {
                }
            }
        });
        GlideApp.with(context).asDrawable().load(filePath)
                .apply(ImageOptions.defaultOptions().override(layoutWidth, layoutHeight).transforms(new CenterCrop(), new RoundedCornerTransform(8, 6))).into(new CustomViewTarget<RelativeLayout, Drawable>(backgroundLayer) {
            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (resource != null) {
                    try {
                        // view is the backgroundLayer captured when the load started; the field is
                        // the fallback.
                        if (view != null) {
                            view.setBackground(resource);
                        } else if (backgroundLayer != null) {
                            backgroundLayer.setBackground(resource);
                        }
                    } catch (Throwable th) {
                    }
                }
            }
        });
    }

    private void setupCollageLayout(int layoutType, int layoutSubType, ArrayList<String> photos) {

        // Recreated on demand because clear nulls the helper.
        if (collageLayoutHelper == null) {
            collageLayoutHelper = new CollageLayoutHelper(layoutWidth, layoutHeight);
        }

        ArrayList<Sticker> collageLayouts = collageLayoutHelper.getItems(layoutType, layoutSubType);
        // Without items nothing changes, although updateLayout has already stored the new type and
        // subtype.
        if (collageLayouts == null || collageLayouts.isEmpty()) {
            return;
        }

        // Counts finished loads for this rebuild. The count restarts here, and loads left over
        // from an earlier layout's views are not counted.
        loadedCount = 0;
        if (layoutTypeChanged) {

            collageLayoutViews.clear();
            photoContainer.removeAllViews();

            // Kept hidden until the posted applyViewLayout has applied padding and corners and
            // made it visible again, so cells are never shown at their raw item positions.
            scaledContainer.setVisibility(INVISIBLE);

            int viewCount = collageLayouts.size();
            for (int i = 0; i < viewCount; i++) {
                Sticker layout = collageLayouts.get(i);
                adjustItemEdgeRatios(layout);

                CollageLayoutView collageLayout = new CollageLayoutView(context);
                collageLayout.setup((int) layout.getWidth(), (int) layout.getHeight(), collageType);

                collageLayout.setItemCollage(layout);
                collageLayout.setOrderLayout(10 + i);
                collageLayout.setOnCollageListener(this);

                if (photos != null && !photos.isEmpty()) {
                    // A non-empty list must hold at least one path per item; photo i goes to cell
                    // i.
                    collageLayout.setImageFilePath(photos.get(i));
                    loadImage(collageLayout, photos.get(i));
                } else {
                    if (collageType == CollageType.PHOTO_FRAMES) {
                        collageLayout.setCollageResource(R.drawable.ic_touch_add_drawable);
                    }
                    // With no photos this fires once per cell inside the loop, not once for the
                    // whole build.
                    if (loadedCollageListener != null) {
                        loadedCollageListener.onCollageLoaded();
                    }
                }

                collageLayout.setX(layout.getPosX());
                collageLayout.setY(layout.getPosY());

                photoContainer.addView(collageLayout);
                collageLayoutViews.add(collageLayout);
            }

            applyViewLayout();
        } else if (layoutSubTypeChanged) {

            // Views are reused only when the new subtype has the same item count; otherwise the
            // subtype change is ignored.
            int existCount = collageLayoutViews.size();
            int newCount = collageLayouts.size();
            if (newCount == existCount) {
                scaledContainer.setVisibility(INVISIBLE);
                for (int i = 0; i < newCount; i++) {
                    CollageLayoutView collageLayout = collageLayoutViews.get(i);
                    if (collageLayout != null) {
                        Sticker layout = collageLayouts.get(i);
                        adjustItemEdgeRatios(layout);

                        collageLayout.setSize((int) layout.getWidth(), (int) layout.getHeight());
                        collageLayout.setItemCollage(layout);
                        // Each cell's image is cleared so it refits the new cell shape.
                        collageLayout.clearImage();
                        collageLayout.setOverlayVisible(false, false);
                        collageLayout.setX(layout.getPosX());
                        collageLayout.setY(layout.getPosY());
                    }
                }

                applyViewLayout();
            }
        }
    }

    public void loadImage(CollageLayoutView collageLayout, String filePath) {
        // Completion is counted across cells. Each success or failure for a view still in the list
        // adds one, and when the count reaches the list size the listener fires once and the count
        // resets. With 4 cells, 3 successes and 1 failure fire it on the fourth result, whatever
        // the order.
        GlideApp.with(context).asBitmap().load(filePath).apply(ImageOptions.defaultOptions()).override(layoutWidth, layoutHeight)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomViewTarget<CollageLayoutView, Bitmap>(collageLayout) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Views dropped by a later rebuild are not counted, so a stale load cannot finish
                // the new set early.
                if (!collageLayoutViews.contains(view)) {
                    return;
                }
                loadedCount++;
                if (loadedCollageListener != null && loadedCount >= collageLayoutViews.size()) {
                    loadedCount = 0;
                    loadedCollageListener.onCollageLoaded();
                }
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // prefer the target's own view
                setViewBitmap(view != null ? view : collageLayout, resource);
                try {
                    // The bitmap is set above before this membership check, so a view no longer in
                    // the list still receives its image but is not counted.
                    if (!collageLayoutViews.contains(view)) {
                        return;
                    }
                    loadedCount++;
                    if (loadedCollageListener != null && loadedCount >= collageLayoutViews.size()) {
                        loadedCount = 0;
                        loadedCollageListener.onCollageLoaded();
                    }
                } catch (Throwable th) {
                }
            }
        });
    }

    private void setViewBitmap(CollageLayoutView collageLayout, Bitmap bitmap) {
        try {
            // Skips a null or recycled bitmap. Any error while setting the bitmap is swallowed, so
            // one bad image does not stop the remaining callbacks.
            if (collageLayout != null && (bitmap != null && !bitmap.isRecycled())) {
                collageLayout.setCollageBitmap(bitmap);
            }
        } catch (Throwable th) {
        }
    }

    private void applyViewLayout() {
        // Posted so it runs on a later UI loop pass, after the new cells are attached. Every step
        // checks for null because clear may run in between.
        scaledContainer.post(new Runnable() {
            @Override
            public void run() {
                if (collageLayoutViews == null) {
                    return;
                }

                int collageCount = collageLayoutViews.size();
                for (int i = 0; i < collageCount; i++) {
                    if (collageLayoutViews == null || collageLayoutViews.isEmpty()) {
                        return;
                    }

                    CollageLayoutView layoutView = collageLayoutViews.get(i);
                    if (layoutView != null) {
                        Sticker layout = layoutView.getItemCollage();
                        applyItemPadding(layoutView, layout, currentPadding);
                        applyItemLayout(layoutView, layout);
                        layoutView.setCorner(currentCorner);
                        layoutView.requestLayout();
                        layoutView.invalidate();
                    }
                }
                if (borderView != null) {
                    borderView.resize(layoutWidth, layoutHeight);
                    // Clearing the single path switches the border to outlining the whole list of
                    // cells.
                    borderView.setOnePath(null);
                    borderView.setCollageViewList(collageLayoutViews);
                    borderView.setPadding(currentPadding);
                    borderView.setCorner(currentCorner);
                    borderView.postInvalidate();
                }
                if (scaledContainer != null) {
                    // The scale is applied again only below 100, because at 100 the container is
                    // still unscaled.
                    if (currentSize < 100) {
                        updateScale();
                    }
                    scaledContainer.setVisibility(VISIBLE);
                }
            }
        });
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundCollage(int backgroundColor) {
        // Stored so applySize can apply the color again after a resize.
        this.backgroundColor = backgroundColor;
        backgroundLayer.setBackgroundColor(this.backgroundColor);
        borderView.setBackgroundColor(this.backgroundColor);
    }

    public void setBackgroundCollage(Bitmap backgroundBitmap, boolean isAssets) {
        // On any throwable it asks for garbage collection and retries once. A second failure is
        // ignored and leaves the previous background in place.
        try {
            drawBackground(backgroundBitmap, isAssets);
        } catch (Throwable th) {
            try {
                System.gc();
                drawBackground(backgroundBitmap, isAssets);
            } catch (Throwable retryError) {
            }
        }
    }

    private void drawBackground(Bitmap backgroundBitmap, boolean isAssets) {
        // Does nothing until setup has given a positive size.
        if (this.layoutWidth > 0 && this.layoutHeight > 0) {
            if (isAssets) {
                // Asset images are stretched to exactly the collage size, and the same bitmap
                // feeds both the layer and the border.
                Bitmap bkgBitmap = BitmapScaler.scale(backgroundBitmap, this.layoutWidth, this.layoutHeight);
                borderView.setBackgroundBitmap(bkgBitmap);
                backgroundLayer.setBackground(new BitmapDrawable(getResources(), bkgBitmap));
                return;
            }

            // Other bitmaps tile at their own size. A 200x200 tile on a 1080x1080 collage repeats
            // 5.4 times on each axis.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
            bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
            bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);

            backgroundLayer.setBackground(bitmapDrawable);

            // The tiled drawable is also rendered into a full-size snapshot, because the border
            // view takes a bitmap rather than a drawable.
            Bitmap bkgBitmap = Bitmap.createBitmap(this.layoutWidth, this.layoutHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bkgBitmap);
            bitmapDrawable.setBounds(0, 0, this.layoutWidth, this.layoutHeight);
            bitmapDrawable.draw(canvas);

            borderView.setBackgroundBitmap(bkgBitmap);
        }
    }

    public void setSizeLayout(int size) {
        // Scales only the container of cells and border; the background layer keeps its full size.
        currentSize = size;
        updateScale();
        borderView.setSize(currentSize);
        borderView.postInvalidate();
    }

    public void setPaddingLayout(int padding) {
        this.currentPadding = padding;
        int collageCount = collageLayoutViews.size();
        // With a single cell, only the border redraws at the new padding and the cell's geometry
        // is left alone. The value is stored before this return, so a later rebuild uses it.
        if (collageCount == 1) {
            borderView.setPadding(currentPadding);
            borderView.postInvalidate();
            return;
        }
        // Each cell is moved and shrunk again from its item rectangle, so repeated calls do not
        // add up.
        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            Sticker layout = layoutView.getItemCollage();
            applyItemPadding(layoutView, layout, currentPadding);
            applyItemLayout(layoutView, layout);
            layoutView.resetImage();
            layoutView.requestLayout();
            layoutView.postInvalidate();
        }
        borderView.setPadding(currentPadding);
        borderView.postInvalidate();
    }

    public void setCornerLayout(int corner) {
        this.currentCorner = corner;
        int collageCount = collageLayoutViews.size();
        // Unlike padding, there is no single-cell shortcut: every cell has padding, layout and the
        // new corner applied again.
        for (int i = 0; i < collageCount; i++) {
            CollageLayoutView layoutView = collageLayoutViews.get(i);
            Sticker layout = layoutView.getItemCollage();
            applyItemPadding(layoutView, layout, currentPadding);
            applyItemLayout(layoutView, layout);
            layoutView.setCorner(currentCorner);
            layoutView.resetImage();
            layoutView.requestLayout();
            layoutView.postInvalidate();
        }

        borderView.setCorner(corner);
        borderView.postInvalidate();
    }

    private void updateScale() {
        // Example: size 40 gives 0.4, and size 5 gives 0.05, which is raised to the 0.1 floor.
        // Scaling is about the container's pivot, which defaults to its center.
        float scaleSize = currentSize / 100f;
        if (scaleSize < 0.1f) {
            scaleSize = 0.1f;
        }
        scaledContainer.setScaleX(scaleSize);
        scaledContainer.setScaleY(scaleSize);
    }

    // Edges lying inside the collage get half padding, outer edges get full padding.
    private void adjustItemEdgeRatios(Sticker layout) {
        // isInsideBounds compares against the whole collage size. Each edge is tested at its
        // midpoint, and the test is strict, so an edge lying exactly on 0 or on the collage width
        // or height counts as outer.
        if (layout.isRectangle()) {
            float itemLeft = layout.getPosX();
            float itemTop = layout.getPosY();
            float itemWidth = layout.getWidth();
            float itemHeight = layout.getHeight();

            PointF topPoint = new PointF(itemLeft + itemWidth / 2f, itemTop);
            PointF bottomPoint = new PointF(itemLeft + itemWidth / 2f, itemTop + itemHeight);
            PointF leftPoint = new PointF(itemLeft, itemTop + itemHeight / 2f);
            PointF rightPoint = new PointF(itemLeft + itemWidth, itemTop + itemHeight / 2f);

            // Example on a 1000x1000 collage: an item at (0, 0) sized 500x1000 has its left, top
            // and bottom midpoints on the outer edge, so they get 1. Its right midpoint (500, 500)
            // lies inside, so it gets 0.5. Non-rectangular items keep their ratios.
            layout.setLeftRatio(isInsideBounds(leftPoint) ? 0.5f : 1f);
            layout.setTopRatio(isInsideBounds(topPoint) ? 0.5f : 1f);
            layout.setBottomRatio(isInsideBounds(bottomPoint) ? 0.5f : 1f);
            layout.setRightRatio(isInsideBounds(rightPoint) ? 0.5f : 1f);
        }
    }

    private boolean isInsideBounds(PointF point) {
        // Strict comparisons: a point exactly on 0 or on the width or height counts as outside.
        return point.x > 0 && point.x < layoutWidth && point.y > 0 && point.y < layoutHeight;
    }

    private void applyItemPadding(View itemView, Sticker layout, int padding) {
        if (itemView == null || layout == null) return;

        // Example with padding 20 and ratios left 1, top 1, right 0.5, bottom 1 on a 500x1000 item
        // at (0, 0): the view moves to (20, 20) and becomes 470x960. A neighbour whose left ratio
        // is 0.5 starts 10 past its edge, so the inner gap is also 20.
        if (layout.isRectangle()) {
            float paddingLeft = padding * layout.getLeftRatio();
            float paddingTop = padding * layout.getTopRatio();
            float paddingRight = padding * layout.getRightRatio();
            float paddingBottom = padding * layout.getBottomRatio();

            itemView.setX(layout.getPosX() + paddingLeft);
            itemView.setY(layout.getPosY() + paddingTop);

            int width = (int) Math.ceil(layout.getWidth() - (paddingLeft + paddingRight));
            int height = (int) Math.ceil(layout.getHeight() - (paddingTop + paddingBottom));

            // The existing params object is changed in place without a layout request; every
            // caller calls requestLayout afterwards.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = width;
            params.height = height;
        } else if (padding == 0) {
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);
        }
    }

    private void applyItemLayout(CollageLayoutView layoutView, Sticker layout) {
        // Hands the border view along with the current padding and corner, so the helper shapes
        // the cell to match the border.
        CollageItemHelper.applyLayout(layoutView, borderView, layout, currentPadding, currentCorner);
    }
}
