/*
 * Keeps one helper per activity in a static WeakHashMap, so all photo pages of a screen share an
 * animation time read once, and an entry goes away when its activity is collected. showCaptions
 * either sets the captions' state at once or fades them, then applies the final visibility at the
 * end of the fade.
 */
package com.syleto.purple.wallpaper.hd;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Shows and hides the captions of an activity's photo pages, with the animation time loaded once per activity. */
public final class CaptionHelper {
    private static final Map<Activity, CaptionHelper> helpers = new WeakHashMap<>();

    private final long animationTime;

    private CaptionHelper(Activity activity) {
        // config_shortAnimTime is a system integer in milliseconds.
        animationTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static CaptionHelper create(Activity activity) {
        CaptionHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new CaptionHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    void showCaptions(final View captions, final boolean visible, boolean animate) {
        // Stopping an earlier fade also drops its end action, so an old fade-out cannot hide
        // captions that this call shows.
        captions.animate().cancel();
        if (!animate) {
            captions.setAlpha(visible ? 1f : 0f);
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        // The captions stay visible while they fade, so a fade-in can be seen, and a fade-out
        // turns GONE only when its end action runs.
        captions.setVisibility(View.VISIBLE);
        captions.animate().alpha(visible ? 1f : 0f).setDuration(animationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
