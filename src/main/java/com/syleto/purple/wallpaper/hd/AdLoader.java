/*
 * Clears the given strip and adds the view that AdService.requestBanner returns for the placement,
 * so repeated calls, such as a screen's delayed reload, always leave exactly one banner in it.
 */
package com.syleto.purple.wallpaper.hd;

import android.app.Activity;
import android.widget.LinearLayout;

import com.syleto.purple.wallpaper.hd.ads.AdPlacement;
import com.syleto.purple.wallpaper.hd.ads.AdService;

/** Fills a screen's ad strip with the ad service's banner for a placement. */
public final class AdLoader {
    public static void loadAd(Activity activity, LinearLayout strip, AdPlacement placement) {
        // Each load replaces the strip's banner rather than stacking another.
        strip.removeAllViews();
        strip.addView(AdService.requestBanner(activity, placement));
    }
}
