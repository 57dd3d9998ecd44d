/*
 * Starts from the main list and checks, for each gallery, that tapping its row opens it on page 0
 * with the row's title. It also checks that Up from a gallery starts activity_000 and finishes the
 * gallery.
 */
package com.syleto.purple.wallpaper.hd;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen opens each gallery, and Up leads back to it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void mainScreenListsAndOpensBothGalleries() {
        activity_000 main = Robolectric.buildActivity(activity_000.class).setup().get();
        // activity_000 sets its ListView directly as content, so the list is the only child of the
        // content frame.
        ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < GalleryTest.GALLERIES.size(); i++) {
            Class<? extends AndromoActivity> gallery = GalleryTest.GALLERIES.get(i);
            shadowOf(list).performItemClick(i);
            // The tap is only recorded, not carried out, so the test opens the recorded intent
            // itself.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(gallery.getName(), started.getComponent().getClassName());
            AndromoActivity opened = GalleryTest.open(gallery, started).get();
            assertEquals(opened.getTitle(), list.getItemAtPosition(i));
            assertEquals(0, GalleryTest.current(opened));
        }
    }

    @Test
    public void upFromGalleryReturnsToMainScreen() {
        for (Class<? extends AndromoActivity> gallery : GalleryTest.GALLERIES) {
            AndromoActivity activity = GalleryTest.open(gallery, new Intent()).get();
            // The Up arrow appears only when isParentReachable is true, which both galleries are
            // expected to report.
            assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            // The parent is resolved by getSupportParentActivityIntent, which by default reads the
            // parent activity named in the manifest.
            assertEquals(activity_000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
