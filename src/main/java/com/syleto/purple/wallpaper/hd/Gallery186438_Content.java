/*
 * Shows a swipeable gallery of photos bundled as app assets, with captions that can be toggled,
 * sharing, and setting the shown photo as the wallpaper. A FragmentStatePagerAdapter builds a
 * viewer fragment for a position from the photo file resource array, pairing it with the title and
 * caption at the same position, and keeps weak references to the fragments it hands out so a
 * caption toggle can reach pages already built. Sharing copies the asset into internal storage and
 * exposes it through a FileProvider Uri. Setting a wallpaper first asks for external storage write
 * permission, then copies the asset into the public pictures folder, resolves a MediaStore Uri and
 * offers an attach-data chooser, or falls back to WallpaperManager. A wallpaper-changed receiver
 * is registered in onCreate and unregistered in onDestroy, and it reports success when
 * wallpaperPending was set.
 */
package com.syleto.purple.wallpaper.hd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syleto.purple.wallpaper.hd.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery186438_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    // region Instance Values
    private int permissionRequestCode;
    int pendingIndex = -1;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" extra.
     */
    private boolean useIntentIndex = true;

    /**
     * Read once when the activity is built; when false the wallpaper menu entries are not offered
     * and the wallpaper methods return early.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Held in a field so that the same instance registered in onCreate can be passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or once the
     * receiver has shown its toast, so the success toast follows wallpaper changes started from
     * the direct paths here and not the chooser path.
     */
    private boolean wallpaperPending = false;

    /**
     * Shared caption state: new fragments get it in getItem, refreshFragment pushes it to built
     * pages, and it is saved under "CaptionState".
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Created in onCreate before the adapter is attached, so fragments built by getItem receive
     * it.
     */
    private CaptionHelper captionHelper = null;

    // region Adapter
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to the fragment last instantiated there. References are weak so the
         * map does not keep discarded fragments alive; destroyItem clears a reference but leaves
         * its key in the map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array; getItem indexes the title and
            // caption arrays with the same position, so those must be at least as long.
            return getResources().getStringArray(R.array.Gallery186438_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null when resources are unavailable or when any of the three arrays is
            // missing.
            Resources res = getResources();
            if (res == null) {
                return null;
            }

            String[] items = res.getStringArray(R.array.Gallery186438_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery186438_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery186438_photo_captions);
            if (items != null && titles != null && captions != null) {
                // The three arrays are parallel: entry N of each describes page N. A shorter
                // titles or captions array would throw ArrayIndexOutOfBoundsException here.
                String item = items[position];
                String title = titles[position];
                String caption = captions[position];
                // The folder prefix is the same one getPhotoAssetPath adds, so the viewer and the
                // share and wallpaper paths open the same asset.
                return PhotoViewerFragment
                        .newInstance("Gallery186438/gallery_803289_622955_186438/" + item, title, caption,
                                captionsVisible, captionHelper);
            }

            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference stops toggleCaptions from reaching a fragment that the pager
            // has discarded.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        // Track fragments
        @SuppressWarnings("SuspiciousMethodCalls")
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already held by the FragmentManager for this
            // position, or calls getItem to make one. refreshFragment also calls this method to
            // look a page up.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                // The cast relies on getItem creating PhotoViewerFragment pages.
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

                // Any older reference for this position is cleared before being replaced by the
                // current fragment.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }
    // endregion

    private static ParentChecker reachabilityChecker = new ParentChecker();
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the key "material".
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned equivalent with the same background
        // choice; for example DetailOverrides_UnpinnedNoImage becomes
        // DetailOverrides_PinnedNoImage, and any other style is returned unchanged.
        int base = super.getDetailOverridesResId();

        // If using an unpinned template, use the pinned overrides
        if (base == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            base = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (base == R.style.DetailOverrides_UnpinnedNoImage) {
            base = R.style.DetailOverrides_PinnedNoImage;
        }

        return base;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    // endregion

    // region Dynamic setup
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery186438_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    // endregion

    // region Activity lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Standard init
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery186438_activity_title);

        // Init state
        if (savedInstanceState != null) {
            // After recreation the saved caption state wins, defaulting to visible when the key is
            // absent; a fresh start takes captionsEnabled. onRestoreInstanceState reads the same
            // key again later.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Load the caption helper
        captionHelper = CaptionHelper.create(this);

        // Install broadcast receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay balanced.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Init pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current display, e.g. 32 px at density 2.0.
        int pageMargin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The adapter must be set before setCurrentItem below, since the pager has no pages until
        // then.
        pager.setAdapter(pagerAdapter);
        // The activity itself listens so captions stay in sync while pages scroll and are
        // selected.
        pager.setOnPageChangeListener(this);

        // Process intent index
        if (useIntentIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra leaves -1, so the pager stays on its first page. ViewPager
                // clamps an index outside the page range to the nearest valid page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Load ads
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        // A delayed ad load fills the same ad container that onCreate used.
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    // endregion

    // region Photo handling
    // get Share intent
    private Intent createShareIntent(int index) {
        // With sharing off, no intent is built and callers start nothing.
        if (!shareEnabled) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        // open stream to copy the image
        String path = getPhotoAssetPath(index);
        // getPhotoAssetPath returns an empty string for an index outside the array, and that case
        // returns null.
        if (path != "") {
            // The extension is taken from the last dot, e.g. ".../photo.jpg" gives ".jpg".
            String fileExtension = path.substring(path.lastIndexOf("."));
            // A millisecond timestamp names the copy, e.g. "12345.jpg", so each share writes a new
            // file in the app's internal files directory.
            String fileName = System.currentTimeMillis() + fileExtension;
            File photoFile = new File(getFilesDir(), fileName);
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = getAssets().open(path);
                byte[] buffer = new byte[1024];

                fileOutputStream = new FileOutputStream(photoFile);

                int bytesRead = 0;
                // Copies 1024 bytes at a time until read reports no more data.
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }

                // Both streams are closed before the Uri is built so the copy on disk is complete
                // when another app opens it.
                fileOutputStream.close();
                inputStream.close();

                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with this package-based authority covers the files directory; that exception
                // lands in the catch below.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", photoFile);
                // The read grant lets the receiving app open the content Uri without holding
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                // Any failure while copying or building the Uri closes the streams and yields
                // null, and callers then start nothing.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException ignored) {
                }
                return null;
            }
        } else {
            return null;
        }

        return intent;
    }

    // get Share Chooser
    private Intent createShareChooser(int index) {
        if (!shareEnabled) {
            return null;
        }

        // create shareable image copies first
        Intent shareIntent = createShareIntent(index);
        if (shareIntent != null) {
            // A null share intent propagates as null, so callers check before startActivity.
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    // get photo asset path
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery186438_photo_files);
        // Index -1 or one past the last entry both fall through to the empty result.
        if (index >= 0 && index < photoFiles.length) {
            String assetFile = photoFiles[index];
            if (assetFile != "") {
                return "Gallery186438/gallery_803289_622955_186438/" + assetFile;
            }
        }

        return "";
    }
    // endregion

    // region Pager handling
    private void refreshFragment(int index, boolean state, boolean animate) {
        // The bounds check matters for onPageScrolled, which passes position + 1 and reaches past
        // the last page while the final page is dragged.
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }

        // instantiateItem returns the fragment already in place or creates it, so a page adjacent
        // to the current one can be updated before it is shown.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
        if (fragment != null) {
            fragment.setCaptionsVisible(state, animate);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the page being dragged and the one sliding in get the current caption state,
        // without animation, so the incoming page never shows stale captions.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // activeView is cleared before the selected page is synced.
        pager.activeView = null;

        // The newly selected page is synced without animation.
        refreshFragment(position, captionsVisible, false);
    }

    // Menu handling
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated in full, then entries for disabled features are removed.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add share button here so it shows as a button on the toolbar instead of in the overflow menu
        if (shareEnabled) {
            // Share is added in code with SHOW_AS_ACTION_ALWAYS so it appears as a toolbar icon
            // instead of in the overflow.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                toggleCaptions();
                return true;
            case R.id.set_as_wallpaper:
                setWallpaper();
                return true;
            case R.id.share:
                // Share acts on the page showing at the moment the item is tapped.
                Intent chooser = createShareChooser(this.pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setWallpaper() {
        // Request code 2 is set here and checked in onRequestPermissionsResult. The two must stay
        // equal.
        permissionRequestCode = 2;

        // With the permission held, the wallpaper is applied at once. Otherwise the request is
        // made and onRequestPermissionsResult applies it to whichever page is current when the
        // user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the system asks for a rationale, the request is made only after the user
                // presses OK in the dialog.
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery186438_Content.this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, permissionRequestCode);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // OK and Cancel share one listener, which tells them apart by the button constant it
        // receives.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The literal 2 must match the code set in setWallpaper; other codes go to the base class.
        if (requestCode != 2) {
            // none matched, process normally
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // attach save in gallery permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(pager.getCurrentItem());
            }
        }
    }

    // Context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Entries are told apart by group id (1 wallpaper, 3 share) while every item id is 0, and
        // onContextItemSelected switches on that group id.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        if (index != -1) {
            // Group 2 is consumed without any action, and unknown groups go to the base class.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaper();
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    // Wallpaper handling
    private void applyWallpaper(int index) {
        // Setting the wallpaper is a no-op when the feature flag disables it.
        if (!wallpaperEnabled) {
            return;
        }

        // API 9 and newer, or devices where WallpaperCompat has a chooser, go through the
        // ACTION_ATTACH_DATA chooser. Only the remaining devices set the stream directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.hasChooser()) {
            attachAsWallpaper(index);
        } else {
            String path = getPhotoAssetPath(index);
            if (path != "") {
                try {
                    wallpaperPending = true;
                    // wallpaperPending is raised before setStream so the wallpaper-changed
                    // broadcast that follows finds it true and shows the success toast; an
                    // IOException lowers it and shows a failure toast instead.
                    InputStream inputStream = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        // The finally closes the asset stream whether setStream succeeds or
                        // throws.
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * An inner class, so onReceive reads and resets the activity's wallpaperPending directly; for
     * a receiver registered this way it runs on the main thread.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void attachAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        // Stops early when the index has no asset.
        String path = getPhotoAssetPath(index);
        if (path == "") {
            return;
        }

        // require write permission for this to work
        Uri copyUri = saveImageToGallery(index, wallpaperEnabled);
        Uri mediaStoreUri = getMediaStoreUri(this, new File(copyUri.getPath()));

        // Without a MediaStore Uri, for example after a failed copy, nothing is launched and no
        // message is shown.
        if (mediaStoreUri != null) {
            Intent attachDataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachDataIntent.setDataAndType(mediaStoreUri, "image/*");
            attachDataIntent.putExtra("mimeType", "image/*");
            // Read and write grants let the chosen app open the MediaStore item.
            attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(attachDataIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chooser's target start in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                // the device has no support for attaching data to activities
                if (WallpaperCompat.hasAlternative()) {
                    WallpaperCompat.launchAlternative(this);
                } else {
                    try {
                        if (path != "") {
                            try {
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(path);
                                try {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(Gallery186438_Content.this,
                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException ex2) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * Looks up an existing MediaStore image row whose DATA column equals the file's absolute path
     * and builds its content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". If no row
     * matches, it inserts one for the file when the file exists, and otherwise returns null. The
     * cursor is closed on both branches.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.ImageColumns._ID
                }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{
                        filePath
                }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri saveImageToGallery(int index, boolean useWallpaperName) {
        // Get asset path
        String path = getPhotoAssetPath(index);
        if (path == "") {
            return null;
        }

        Uri assetUri = Uri.parse(path);
        if (assetUri == null) {
            return null;
        }

        // Extract filename
        String assetFileName = assetUri.getLastPathSegment();
        int pos = assetFileName.lastIndexOf(".");
        // The extension keeps its leading dot, e.g. ".png".
        String assetFileExtension = assetFileName.substring(pos);
        String fileName;
        String fileExtension;

        // Extract filename and extension
        if (useWallpaperName) {
            // For wallpaper copies the base name is fixed, so repeated saves become wallpaper.png,
            // wallpaper1.png and so on through uniqueFilePath.
            fileName = "wallpaper";
            if (assetFileName != null && !"".equals(assetFileName)) {
                pos = assetFileName.lastIndexOf(".");
                fileExtension = assetFileName.substring(pos);
            } else {
                fileExtension = ".jpg";
            }
        } else if (assetFileName != null && !"".equals(assetFileName)) {
            fileName = assetFileName;
            fileExtension = assetFileExtension;
        } else {
            fileName = "image";
            fileExtension = ".jpg";
        }

        // Get directory
        File directory;
        // API 8 and newer use the platform's public Pictures directory; older versions build the
        // same Pictures subfolder under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Purple Wallpaper HD");
        } else {
            directory = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Pictures" + File.separator + "Purple Wallpaper HD");
        }

        // Ensure directory exists
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Get storage directory
        String storagePath = directory.getAbsolutePath();
        if (storagePath != null) {
            storagePath = uniqueFilePath(storagePath, fileName, fileExtension);
        }

        Uri fileUri = null;
        File copyFile = null;
        if (storagePath != null) {
            fileUri = Uri.parse(storagePath);
            if (fileUri != null) {
                copyFile = new File(fileUri.getPath());
            }
        }

        // Write file and notify observers
        if (copyFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the APK; otherwise it throws
                // FileNotFoundException, which the catch below handles.
                AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(path);
                copyAssetToFile(fileDescriptor, copyFile);

                // The media scanner broadcast lets gallery apps and MediaStore pick up the new
                // file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // The partial copy is removed and a failure toast shown.
                copyFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        // The Uri is returned even when the copy failed. The partial copy is deleted above, so
        // getMediaStoreUri then finds no file and returns null.
        return fileUri;
    }

    private static String uniqueFilePath(String path, String filename, String extension) {
        String newName = filename + extension;
        File testFile = new File(path, newName);
        int i = 0;
        while (testFile.exists()) {
            newName = filename + (++i) + extension;
            testFile = new File(path, newName);
        }

        return "file://" + path + File.separator + newName;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks until read returns -1. IOExceptions
     * are logged and rethrown so saveImageToGallery can delete the file. The finally closes the
     * input, then the output, and closing the buffered output flushes its last bytes.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Flips the shared caption state, animates the change on the current page and applies it
     * without animation to every other page still tracked.
     */
    private void toggleCaptions() {
        captionsVisible = !captionsVisible;

        // have the fragment refresh immediately
        int currentIndex = this.pager.getCurrentItem();
        this.refreshFragment(currentIndex, captionsVisible, true);

        // keep all tracked fragments up to date
        for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
            Fragment tracked = null;
            // Positions never instantiated, cleared references and fragments already collected all
            // yield null and are skipped.
            WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
            if (ref != null) {
                tracked = ref.get();
            }
            PhotoViewerFragment fragment = (PhotoViewerFragment) tracked;
            if (i != currentIndex && fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, false);
            }
        }
    }
    // endregion

    // region Lifecycle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, so a saved state overrides whatever onCreate chose; a missing
            // key means visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // These lifecycle overrides and onBackPressed only delegate to the base class.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    // endregion

    // region Buttons
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    // endregion
}
