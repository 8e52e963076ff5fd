package com.aldaren.photocollage.catfacepro.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp (the static entry
 * point, {@code GlideApp.with(...)}), GlideRequests and GlideRequest in this package from it.
 */
@GlideModule
public final class ImageModule extends AppGlideModule {
}
