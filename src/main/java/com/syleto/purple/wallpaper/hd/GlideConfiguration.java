package com.syleto.purple.wallpaper.hd;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    /**
     * ARGB_8888 decodes each pixel into four bytes, twice what RGB_565 uses.
     */
    @Override
    public final void a(f_2 builder) {
        // Set default decode format to ARGB 8888
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
