/*
 * Rebuilds one path from the cell shapes on every draw and fills everything outside it, clipped to
 * the size given by setup or resize. Before drawing, the caller sets the layout size, the cells
 * (setOnePath or setCollageViewList), the padding, the corner and the size percent. Only the two
 * background setters call invalidate, so after the other setters the caller must trigger the
 * redraw.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lies over the photo cells and paints the collage background (colour or bitmap) everywhere
 * outside them, so the gaps and any photo spilling out of its cell show the background. The cells
 * are one outline (setOnePath, padding drawn here as a band inside it) or, when that is null, the
 * cell views, which carry their own padding.
 */
public class BorderView extends View {

    /**
     * These are the clip size and the pivot for the bitmap scale. Until setup runs they are zero,
     * so the clip is empty and nothing is drawn.
     */
    private int layoutWidth;
    private int layoutHeight;
    private ArrayList<CollageLayoutView> collageViews;
    /**
     * When this is non-null it overrides collageViews completely.
     */
    private Path onePath;
    private int padding;
    /**
     * This radius is used only for cells whose getBoundPath is null.
     */
    private int corner;
    /**
     * This is a percent, and the default of 100 leaves the background bitmap unscaled.
     */
    private int size = 100;
    /**
     * It stays 0 until it is set, which paints fully transparent.
     */
    private int color;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The path is reused across draws and reset at the start of each one, so onDraw allocates no
     * path.
     */
    private final Path cells = new Path();
    private final RectF rect = new RectF();

    public BorderView(Context context) {
        super(context);
    }

    public void setup(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    public void setCollageViewList(ArrayList<CollageLayoutView> collageViews) {
        this.collageViews = collageViews;
    }

    public void setOnePath(Path onePath) {
        this.onePath = onePath;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    /** Paints the gaps in this colour; the whole view keeps no background of its own. */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        // Clearing the bitmap is required, because onDraw prefers the bitmap over the colour
        // whenever both are set.
        this.bitmap = null;
        invalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // Passing null falls back to the last colour given to setBackgroundColor.
        this.bitmap = bitmap;
        invalidate();
    }

    /** The collage size in percent, by which the parent shrinks this view. */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cells.reset();
        if (onePath != null) {
            cells.addPath(onePath);
        } else if (collageViews != null) {
            for (CollageLayoutView view : collageViews) {
                if (view.getBoundPath() != null) {
                    // The bound path is in the cell's own coordinates, so it is shifted by the
                    // view's position.
                    cells.addPath(view.getBoundPath(), view.getX(), view.getY());
                } else {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // The layout params' width and height are treated as pixel sizes here, not the
                    // measured size.
                    rect.set(view.getX(), view.getY(), view.getX() + params.width, view.getY() + params.height);
                    cells.addRoundRect(rect, corner, corner, Path.Direction.CW);
                }
            }
        }
        // Inverse winding fills everything outside the union of the cells, and overlapping cells
        // still count as inside.
        cells.setFillType(Path.FillType.INVERSE_WINDING);

        if (bitmap != null) {
            // The parent scales this view by size/100 about its centre; the bitmap is scaled back,
            // so it lines up with the unscaled background layer below.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            // For size 80 the scale is 100/80 = 1.25. Clamping size to at least 10 caps the scale
            // at 10 and prevents a division by zero.
            float scale = 100f / Math.max(size, 10);
            m.setScale(scale, scale, layoutWidth / 2f, layoutHeight / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
        } else {
            paint.setShader(null);
            paint.setColor(color);
        }
        canvas.save();
        // Without this clip, the inverse fill would cover the entire canvas beyond the layout.
        canvas.clipRect(0, 0, layoutWidth, layoutHeight);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(cells, paint);
        if (onePath != null && padding > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the outline, so half of it falls inside and half outside,
            // where the fill already paints. For padding 6 the stroke is 12 wide and leaves a
            // 6-pixel band inside each cell.
            paint.setStrokeWidth(padding * 2f);
            canvas.drawPath(onePath, paint);
        }
        canvas.restore();
    }
}
