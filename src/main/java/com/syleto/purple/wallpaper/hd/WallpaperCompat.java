/*
 * Decides whether any installed activity handles an intent by resolving it against the current
 * application's package manager, so callers need not pass a Context.
 */
package com.syleto.purple.wallpaper.hd;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;

/** What the device offers for setting a photo as wallpaper. */
final class WallpaperCompat {
    /** Whether an app takes images through the "Set as" (ACTION_ATTACH_DATA) chooser. */
    static boolean hasChooser() {
        return handled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** Whether the device has its own wallpaper picker (ACTION_SET_WALLPAPER). */
    static boolean hasAlternative() {
        return handled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Call this only after hasAlternative returned true; with no handler, startActivity throws
     * ActivityNotFoundException.
     */
    static void launchAlternative(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean handled(Intent intent) {
        return intent.resolveActivity(ActivityThread.currentApplication().getPackageManager()) != null;
    }
}
