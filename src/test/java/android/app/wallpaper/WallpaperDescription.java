package android.app.wallpaper;

/**
 * Empty stand-in for an Android 16 class: Robolectric 4.18.1's WallpaperManager shadow names it in
 * a method signature, and SDK 35 lacks it, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}
