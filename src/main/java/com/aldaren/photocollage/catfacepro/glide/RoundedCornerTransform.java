/*
 * A Glide bitmap transformation. transform draws the source through a clamped BitmapShader as a
 * rounded rectangle into a pooled ARGB_8888 bitmap of the source's own size. equals, hashCode and
 * updateDiskCacheKey all include the radius and margin, so Glide's memory and disk caches keep
 * results with different settings apart.
 */
package com.aldaren.photocollage.catfacepro.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds a bitmap's corners with the given radius (pixels), the image inset by the given margin
 * (pixels) on every side; the margin and the cut corners stay transparent.
 */
public class RoundedCornerTransform extends BitmapTransformation {

    /**
     * ID prefixes the disk cache key, so changing it makes earlier disk-cached results
     * unreachable.
     */
    private static final String ID = "com.aldaren.photocollage.catfacepro.glide.RoundedCornerTransform";

    private final int radius, margin;

    public RoundedCornerTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth(), height = toTransform.getHeight();
        // The result has the source bitmap's own size, not outWidth x outHeight.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader sits at the origin, so source pixels map one to one onto the result and the
        // rectangle only masks them.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 200x200 source with margin 10 and radius 16, the image shows within 10..190 on
        // both axes, with 16-pixel corner arcs.
        new Canvas(result).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radius == radius
                && ((RoundedCornerTransform) o).margin == margin;
    }

    @Override
    public int hashCode() {
        // Equal radius and margin always give equal hashes, which keeps this consistent with
        // equals.
        return ID.hashCode() + radius * 31 + margin;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For radius 16 and margin 10 the key is ID followed by "16,10". The comma keeps radius 1,
        // margin 110 apart from radius 11, margin 10.
        messageDigest.update((ID + radius + "," + margin).getBytes(CHARSET));
    }
}
