/*
 * Drives set-as-wallpaper through the toolbar item and context-menu item 0 on both galleries. Each
 * test steers Robolectric's package manager and permission state to reach one path: the rationale
 * dialog, the permission request, a copy to Pictures with a Set-as chooser, WallpaperManager when
 * no chooser app exists, a device picker, or the feature switched off. Each test restores the
 * shared state it changes, so the next gallery starts the same way.
 */
package com.syleto.purple.wallpaper.hd;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Setting a photo as wallpaper, in both galleries. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void rationaleDialogRequestsPermissionOnlyFromPositiveButton() {
        // With a rationale due, the wallpaper action must show the explanation dialog first
        // instead of requesting the permission.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (Class<? extends AndromoActivity> gallery : GalleryTest.GALLERIES) {
            AndromoActivity activity = GalleryTest.open(gallery, new Intent()).get();
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            GalleryTest.idle();
            // The negative button only closes the dialog; no permission request is recorded.
            assertNull(shadowOf(activity).getLastRequestedPermission());

            // The same action from the context menu shows the dialog again, and its positive
            // button requests the storage permission with request code 2.
            GalleryTest.contextMenu(activity, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GalleryTest.idle();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void grantedPermissionCopiesPhotoToPicturesAndOffersSetAsChooser() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Purple Wallpaper HD");
        for (Class<? extends AndromoActivity> gallery : GalleryTest.GALLERIES) {
            AndromoActivity activity = GalleryTest.open(gallery, new Intent().putExtra("index_position", 2)).get();
            GalleryTest.contextMenu(activity, 0);
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Under Robolectric the request appears as a started activity; consuming it here
            // leaves the choosers as the next started activities.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

            shadowOf(application).grantPermissions(STORAGE);
            // No system dialog answers, so the test delivers the result by hand and expects the
            // pending save to continue and write the first copy.
            activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            // Keeps the text from the last dot on; for example, photo.jpg gives .jpg.
            String extension = GalleryTest.array(activity, "files")[2].replaceAll(".*\\.", ".");
            // The granted request produces the first copy and the menu click the second, which is
            // expected under wallpaper1 because the first name is taken.
            for (String name : new String[]{"wallpaper", "wallpaper1"}) {
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
                Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
                // The chooser carries an attach intent whose data is a MediaStore URI, with
                // authority media, for the copy.
                assertEquals("media", attach.getData().getAuthority());
                assertArrayEquals(GalleryTest.asset(activity, 2), Files.readAllBytes(new File(folder, name + extension).toPath()));
            }
            // Emptying the folder and denying the permission again lets the next gallery reproduce
            // the same file names and the same request.
            for (File file : folder.listFiles()) {
                file.delete();
            }
            shadowOf(application).denyPermissions(STORAGE);
        }
    }

    @Test
    public void withoutChooserAppUsesAlternativeElseWallpaperManager() {
        shadowOf(application).grantPermissions(STORAGE);
        // Starting an activity that nothing resolves now throws, and nothing is registered for
        // ACTION_ATTACH_DATA, so no chooser can appear.
        shadowOf(application).checkActivities(true);
        for (Class<? extends AndromoActivity> gallery : GalleryTest.GALLERIES) {
            AndromoActivity activity = GalleryTest.open(gallery, new Intent()).get();
            // A wallpaper change that the app did not make must not produce a toast.
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            GalleryTest.idle();
            assertNull(ShadowToast.getLatestToast());

            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            // Without a chooser app or a picker, the photo is expected to go to WallpaperManager
            // as the system wallpaper.
            assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            GalleryTest.idle();
            assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            // The toast record is cleared so that the next gallery's first broadcast check starts
            // with no toast.
            ShadowToast.reset();

            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new ActivityInfo();
            picker.activityInfo.packageName = "android";
            picker.activityInfo.name = "WallpaperPicker";
            // Registering a picker for ACTION_SET_WALLPAPER makes hasAlternative true, so
            // context-menu item 0 is expected to launch it.
            shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
            GalleryTest.contextMenu(activity, 0);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
            // The picker is removed again so the next gallery starts without one.
            shadowOf(application.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "android");
        }
    }

    @Test
    public void disabledWallpaperFeatureRemovesItsMenuEntries() {
        // The flag is static, so it is reset in finally even when an assertion fails.
        FeatureFlags.wallpaperDisabled = true;
        try {
            for (Class<? extends AndromoActivity> gallery : GalleryTest.GALLERIES) {
                AndromoActivity activity = GalleryTest.open(gallery, new Intent()).get();
                assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
                GalleryTest.contextMenu(activity, 0);
                // With the wallpaper entry gone, context-menu item 0 is share, which starts a
                // chooser, and no permission is requested.
                assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
                assertNull(shadowOf(activity).getLastRequestedPermission());
            }
        } finally {
            FeatureFlags.wallpaperDisabled = false;
        }
    }
}
