/*
 * Runs each test on both gallery activities through static helpers that LauncherTest and
 * WallpaperTest share. open runs an activity through start-up and drains the main looper. array,
 * asset and prefix derive resource and asset names from the activity's class name. page and
 * current read the pager's state through its adapter and its PhotoViewerFragment pages.
 */
package com.syleto.purple.wallpaper.hd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.syleto.purple.wallpaper.hd.ads.AdPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paging, captions, sharing and ads, in both galleries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The order must match activity_000_classes, because LauncherTest taps list position i and
     * expects GALLERIES.get(i) to start.
     */
    static final List<Class<? extends AndromoActivity>> GALLERIES =
            Arrays.asList(Gallery186435_Content.class, Gallery186438_Content.class);

    static ActivityController<? extends AndromoActivity> open(Class<? extends AndromoActivity> gallery, Intent intent) {
        ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(gallery, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every main-looper task that is due now but leaves delayed tasks waiting, so the ad
        // reload scheduled DELAYED_AD_LOAD_MS ahead stays pending until a test advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String prefix(AndromoActivity activity) {
        return activity.getClass().getSimpleName().replace("_Content", "");
    }

    static String[] array(AndromoActivity activity, String kind) {
        String name = prefix(activity) + "_photo_" + kind;
        // Looks up arrays with names like Gallery186435_photo_titles. A kind with no such array
        // gives id 0, and getStringArray then throws.
        return activity.getResources().getStringArray(activity.getResources().getIdentifier(name, "array", activity.getPackageName()));
    }

    static byte[] asset(AndromoActivity activity, int position) throws Exception {
        String gallery = prefix(activity);
        // prefix turns Gallery186435_Content into Gallery186435, and substring(7) drops the seven
        // letters of Gallery, so the path becomes Gallery186435/gallery_803289_622955_186435/
        // followed by the file name at that position.
        String path = gallery + "/gallery_803289_622955_" + gallery.substring(7) + "/" + array(activity, "files")[position];
        try (InputStream input = activity.getAssets().open(path)) {
            return input.readAllBytes();
        }
    }

    static View page(AndromoActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Goes through the pager's adapter to the PhotoViewerFragment at a position and returns
        // its view.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static int current(AndromoActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Chooses an item of the photo's long-press context menu. */
    static void contextMenu(AndromoActivity activity, int item) {
        // A long press on the current photo opens its context menu, which the test expects as the
        // latest AlertDialog. While the wallpaper feature is on, item 0 is set as wallpaper and
        // item 1 is share.
        page(activity, current(activity)).findViewById(R.id.photo).performLongClick();
        idle();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static void assertShowsPhoto(AndromoActivity activity, int position) throws Exception {
        assertEquals(position, current(activity));
        View page = page(activity, position);
        assertEquals(array(activity, "titles")[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array(activity, "captions")[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView image = page.findViewById(R.id.photo);
        // Glide decodes on its own threads, so this waits up to 250 rounds of 20 ms, five seconds
        // in all. Each round idles the main looper so that a finished load can reach the view.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        Bitmap shown = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
        byte[] bytes = asset(activity, position);
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        // Comparing the top-left pixel with a direct decode of the asset's bytes ties the shown
        // bitmap to the photo at this position, not just to any image.
        assertEquals(BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0), shown.getPixel(0, 0));
    }

    @Test
    public void opensAtIntentIndexAndPagesThroughPhotos() throws Exception {
        for (Class<? extends AndromoActivity> gallery : GALLERIES) {
            AndromoActivity first = open(gallery, new Intent()).get();
            // The toolbar title must match the string named <prefix>_activity_title, for example
            // Gallery186435_activity_title.
            assertEquals(first.getString(first.getResources().getIdentifier(prefix(first) + "_activity_title", "string",
                    first.getPackageName())), first.getSupportActionBar().getTitle().toString());
            TypedValue background = new TypedValue();
            first.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
            // The detail overrides applied in onCreate are expected to make windowBackground
            // resolve to the detail_pinned colour.
            assertEquals(first.getColor(R.color.detail_pinned), background.data);
            assertShowsPhoto(first, 0);

            // index_position in the intent picks the first page shown; without it, the gallery
            // opens on page 0.
            AndromoActivity indexed = open(gallery, new Intent().putExtra("index_position", 2)).get();
            assertShowsPhoto(indexed, 2);
            ((ViewPager) indexed.findViewById(R.id.pager)).setCurrentItem(1);
            idle();
            assertShowsPhoto(indexed, 1);
        }
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() {
        for (Class<? extends AndromoActivity> gallery : GALLERIES) {
            ActivityController<? extends AndromoActivity> controller = open(gallery, new Intent());
            AndromoActivity activity = controller.get();
            assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.captions).getVisibility());

            shadowOf(activity).clickMenuItem(R.id.captions);
            // The test expects page 1, which is off screen, to be hidden at once, while the shown
            // page 0 fades out.
            assertEquals(View.GONE, page(activity, 1).findViewById(R.id.captions).getVisibility());
            View animated = page(activity, 0).findViewById(R.id.captions);
            assertEquals(View.VISIBLE, animated.getVisibility());
            // One second outlasts the system's short animation time, so the fade's end action has
            // run and set GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, animated.getVisibility());
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
            idle();
            assertEquals(View.GONE, page(activity, 2).findViewById(R.id.captions).getVisibility());

            // Recreation rebuilds the fragments from saved state, so their stored captions flag
            // decides visibility. The rebuilt fragments get no CaptionHelper handed over and fetch
            // the activity's own helper.
            activity = controller.recreate().get();
            idle();
            assertEquals(View.GONE, page(activity, 2).findViewById(R.id.captions).getVisibility());
            // Toggling again after recreation must show captions on the current page and on page
            // 1, which shows that the rebuilt pages still respond.
            shadowOf(activity).clickMenuItem(R.id.captions);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.captions).getVisibility());
            assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.captions).getVisibility());
        }
    }

    @Test
    public void sharesCopyOfCurrentPhotoFromToolbarAndContextMenu() throws Exception {
        for (Class<? extends AndromoActivity> gallery : GALLERIES) {
            AndromoActivity activity = open(gallery, new Intent().putExtra("index_position", 1)).get();
            // Both the toolbar share item and context-menu item 1 start a chooser; the loop checks
            // the two in the order they were started.
            shadowOf(activity).clickMenuItem(R.id.share);
            contextMenu(activity, 1);
            for (int i = 0; i < 2; i++) {
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("image/*", send.getType());
                // The read grant lets the receiving app open the content URI.
                assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
                Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
                // The photo is shared through the app's provider, whose authority is the package
                // name plus .provider, and reading that URI must give the same bytes as the asset.
                assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
                try (InputStream copy = activity.getContentResolver().openInputStream(stream)) {
                    assertArrayEquals(asset(activity, 1), copy.readAllBytes());
                }
            }
        }
    }

    @Test
    public void loadsContentAdAndReplacesItOnDelayedLoad() {
        for (Class<? extends AndromoActivity> gallery : GALLERIES) {
            AndromoActivity activity = open(gallery, new Intent()).get();
            LinearLayout strip = activity.findViewById(R.id.contentAdLayout);
            View banner = strip.getChildAt(0);
            assertEquals(1, strip.getChildCount());
            assertEquals(AdPlacement.CONTENT, banner.getTag());

            // Advancing the clock by DELAYED_AD_LOAD_MS fires the delayed load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.DELAYED_AD_LOAD_MS));
            assertEquals(1, strip.getChildCount());
            // There is still one child, but it is a new view: the reload replaced the first banner
            // instead of adding a second.
            assertNotSame(banner, strip.getChildAt(0));
            assertEquals(AdPlacement.CONTENT, strip.getChildAt(0).getTag());
        }
    }
}
