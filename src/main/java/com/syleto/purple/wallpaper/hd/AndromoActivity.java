/*
 * Builds every screen in a fixed onCreate order: detail theme overrides, super.onCreate, window
 * colour, the subclass's content, the toolbar and its Up arrow, a log line, and last the delayed
 * ad load. Subclasses steer each step through the abstract hooks. The handler holds one runnable
 * that calls onDelayedAdLoad after DELAYED_AD_LOAD_MS, and onDestroy withdraws it so that it never
 * fires on a destroyed screen.
 */
package com.syleto.purple.wallpaper.hd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: the content, the toolbar with its title and Up arrow, the detail theme
 * overrides, the screen report (a log line stands in for analytics) and the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /**
     * Milliseconds from onCreate to onDelayedAdLoad; the tests advance the main looper by exactly
     * this long to trigger the reload.
     */
    static final long DELAYED_AD_LOAD_MS = 3000;

    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /** Tells whether the main screen lists an activity, so that Up leads back there. */
    static class ParentChecker {
        /**
         * True only when this activity's own class name appears among the names that its
         * getParentClassNamesArray returns.
         */
        boolean isReachable(AndromoActivity activity, String navigationStyle) {
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style is forced onto the theme before super.onCreate, so the window and every
            // view inflated afterwards take the overridden attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        // This must run before the toolbar lookup: the subclass's layout has to contain
        // R.id.toolbar whenever isToolbarEnabled returns true.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        Log.i("Analytics", getActivityTypeForAnalytics() + " screen: " + getActivityTitleForAnalytics());
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up: back to the parent screen that the manifest names, closing the screens above it.
            startActivity(getSupportParentActivityIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Closing this screen as well leaves the parent, reached through CLEAR_TOP, on top of
            // the stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * Empty by default. It runs once on the main thread, DELAYED_AD_LOAD_MS after onCreate, unless
     * the screen is destroyed first.
     */
    public void onDelayedAdLoad() {
    }
}
