/*
 * Static feature switches; tests in this package set wallpaperDisabled directly.
 */
package com.syleto.purple.wallpaper.hd;

/** Switches for features that a build of the app leaves out. */
public final class FeatureFlags {
    static boolean wallpaperDisabled = false;

    public static boolean isWallpaperDisabled() {
        return wallpaperDisabled;
    }
}
