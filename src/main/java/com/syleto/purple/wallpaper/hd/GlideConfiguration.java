/*
 * Glide module whose applyOptions asks Glide to decode bitmaps as ARGB_8888, four bytes per pixel
 * with full alpha, while registerComponents adds no components.
 */
package com.syleto.purple.wallpaper.hd;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Set default decode format to ARGB 8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
