// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper; no version is
// served). It shows the image with a crop frame, the largest one of the chosen aspect ratio centred
// on the image (or the whole image when the ratio is free); the frame is not dragged by touch.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    private final Rect cropRect = new Rect();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        updateCropRect();
    }

    public void clearImage() {
        setImageBitmap(null);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        updateCropRect();
    }

    /**
     * Sets the ratio of width to height and fixes it.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        setFixedAspectRatio(true);
    }

    /**
     * Turns the image clockwise by degrees; the crop frame is laid out again.
     */
    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The bitmap is replaced by a rotated copy here; Android-Image-Cropper keeps the
            // original bitmap and applies the rotation when it displays and crops.
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * The pixels inside the crop frame, or null without an image. May be called off the main
     * thread.
     */
    public Bitmap getCroppedImage() {
        Bitmap source = bitmap;
        if (source == null) {
            return null;
        }
        Rect rect = new Rect(cropRect);
        return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
    }

    private void updateCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if (fixedAspectRatio) {
                if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                    cropWidth = height * aspectRatioX / aspectRatioY;
                } else {
                    cropHeight = width * aspectRatioY / aspectRatioX;
                }
            }
            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            cropRect.set(left, top, left + cropWidth, top + cropHeight);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF frame = new RectF(cropRect);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        // Only the frame outline is drawn here; Android-Image-Cropper's view also shades the image
        // outside the crop window.
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(frame, framePaint);
        } else {
            canvas.drawRect(frame, framePaint);
        }
    }
}
