/*
 * Shows the gallery's bundled asset photos in a swipeable pager, one PhotoViewerFragment per entry
 * of the photo_files string array, with menus to toggle captions, share a photo or set it as
 * wallpaper. The adapter keeps weak references to the page fragments it has built, so the caption
 * toggle can reach them. captionsVisible is shared state: it is read when each fragment is built,
 * and it is saved and restored with instance state. Sharing copies the asset into app-private
 * storage and hands it out through a FileProvider URI. Setting a wallpaper first asks for
 * external-storage write permission, then copies the asset into a Pictures subfolder, registers it
 * with MediaStore and offers an attach-data chooser, falling back to WallpaperManager; a receiver
 * active from onCreate to onDestroy reports success.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity that lets a user swipe through multiple photos
 */
public class Gallery186435_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	PhotoViewPager pager;
	PhotoPagerAdapter adapter;
	int currentPosition = -1;

	private boolean applyIntentIndex = true; // If true, grab index value from our intent
	private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled(); // If true, make use of set wallpaper UI
	private boolean canShare = true; // If true, support sharing photos
	private boolean captionsEnabled = true; // If true, support showing captions for photos
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver(); // Receiver to observe when a wallpaper is changed
	private boolean wallpaperPending = false; // True if we have begun a wallpaper setting action, but have not yet received confirmation it's been set
	private boolean captionsVisible = captionsEnabled; // Whether captions are currently visible to the user (use instance state loading to set)
	private CaptionHelper captionHelper = null; // Helper passed to each photo fragment
	
	@Override protected boolean isToolbarEnabled() { return true; }

	/**
	 * Static, so a single checker is shared by every instance of this activity.
	 */
	private static ParentChecker parentChecker = new ParentChecker();
	@Override protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * Swaps each of the two unpinned detail styles for its pinned counterpart and returns any
	 * other style id unchanged; for example, UnpinnedNoImage becomes PinnedNoImage.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override protected boolean isDetailActivity() { return true; }
	@Override protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery186435_activity_title);
	}

	@Override protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery186435_activity_title);

		// On a fresh launch, caption visibility follows captionsEnabled. After recreation it takes
		// the stored "CaptionState" value, which defaults to true if the key is absent. This must
		// run before the adapter exists, because getItem passes captionsVisible and captionHelper
		// into each new fragment.
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsEnabled;
		}
		captionHelper = CaptionHelper.create(this);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 32 px, and the int cast truncates any fraction.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (applyIntentIndex)
		{
			Bundle extras = getIntent().getExtras();
			// A missing extras bundle and a missing key both give -1, which leaves the pager on
			// page 0. Passing false to setCurrentItem jumps to the page without a scroll
			// animation.
			int position = extras != null ? extras.getInt("index_position", -1) : -1;
			if (position != -1)
			{
				pager.setCurrentItem(position, false);
			}
		}

		// onDelayedAdLoad makes the same call into the same layout.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	// Create an intent to share the specified photo (or return null if it cannot be shared or applications can't access the underlying file)
	private Intent createShareIntent(int position)
	{
		if (canShare)
		{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");

			String filePath = getPhotoPath(position);
			if (filePath != "")
			{
				// The extension keeps its dot, so "folder/photo.jpg" gives ".jpg" and the copy is
				// named as the current millisecond count followed by ".jpg".
				String extension = filePath.substring(filePath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + extension;

				File file = new File(getFilesDir(), fileName);
				InputStream input = null;
				FileOutputStream output = null;
				try
				{
					input = getAssets().open(filePath);
					byte[] buffer = new byte[1024];
					output = new FileOutputStream(file);
					int n;
					// A return value of 0 or -1 from read ends the copy loop.
					while ((n = input.read(buffer, 0, buffer.length)) > 0)
					{
						output.write(buffer, 0, n);
					}
					output.close();
					input.close();

					// The FileProvider authority string is the package name followed by
					// ".provider".
					Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);

					// The read grant lets the receiving app open the content URI without holding a
					// storage permission itself.
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

					return sendIntent;
				}
				catch (Exception e)
				{
					try
					{
						if (input != null)
						{
							input.close();
						}
						if (output != null)
						{
							output.close();
						}
					}
					catch (IOException ignored)
					{
					}
					return null;
				}
			}
		}

		return null;
	}

	// Create an intent to share a photo using the app of the user's choice, or return null if no such intent can be made
	private Intent createShareChooser(int position)
	{
		if (canShare)
		{
			Intent sendIntent = createShareIntent(position);
			if (sendIntent != null)
			{
				return Intent.createChooser(sendIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	// Get the path for the asset at the specified position
	private String getPhotoPath(int position)
	{
		String[] fileArray = getResources().getStringArray(R.array.Gallery186435_photo_files);
		if (position >= 0 && position < fileArray.length && fileArray[position] != "")
		{
			return "Gallery186435/gallery_803289_622955_186435" + "/" + fileArray[position];
		}
		else return "";
	}

	/**
	 * instantiateItem returns the page's existing fragment or creates one through getItem. The
	 * range check stops requests past the last page, such as position + 1 from onPageScrolled when
	 * the last page is showing.
	 */
	private void updateFragment(int position, boolean captionsVisible, boolean animateCaptions)
	{
		if (position >= 0 && position < adapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(captionsVisible, animateCaptions);
			}
		}
	}

	/**
	 * While dragging, both the current page and the page to its right get the current caption
	 * state without animation, so the page sliding into view already matches.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int position) {}

	@Override
	public final void onPageSelected(int position)
	{
		pager.activeView = null;
		updateFragment(position, captionsVisible, false);
	}
	/**
	 * The caption and wallpaper items are removed when those features are off. The share item is
	 * added in code with id R.id.share and always shown as an action, and onOptionsItemSelected
	 * handles it by that id.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (canShare)
		{
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.set_as_wallpaper:
			setWallpaper();
			return true;
		// Flips the shared flag, then animates the change on the current page only. Every other
		// page still referenced by the adapter changes instantly; pages whose reference is missing
		// or cleared are skipped, and they pick up the new state from getItem when they are
		// rebuilt.
		case R.id.captions:
			captionsVisible = !captionsVisible;
			int currentItem = pager.getCurrentItem();
			updateFragment(currentItem, captionsVisible, true);
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				Fragment page = null;
				WeakReference<Fragment> ref = adapter.pageFragments.get(i);
				if (ref != null)
				{
					page = ref.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment)page;
				if (i != currentItem && fragment != null)
				{
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null)
			{
				startActivity(shareChooser);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Set to 2 in setWallpaper; onRequestPermissionsResult matches it with case 2.
	 */
	private int storageRequestCode;

	/**
	 * When the permission is already granted, the wallpaper is set immediately. Otherwise the
	 * request is made either straight away or after the rationale dialog, and the outcome arrives
	 * in onRequestPermissionsResult. Cancelling the dialog sends BUTTON_NEGATIVE, which requests
	 * nothing.
	 */
	private void setWallpaper()
	{
		storageRequestCode = 2;
		
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						String message = getString(R.string.file_save_permission_request);
						showPermissionDialog(message, new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialog, int which)
							{
								if (which == DialogInterface.BUTTON_POSITIVE)
								{
									ActivityCompat.requestPermissions(Gallery186435_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
								}
							}
						});
					}
					else
					{
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
					}
				}
				else
				{
					setWallpaperAtPosition(pager.getCurrentItem());
				}
	}

	/**
	 * Both buttons share one listener, so the listener must tell them apart by the which argument.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	/**
	 * Only the first grant result is checked, since a single permission is requested. A cancelled
	 * request gives an empty array and does nothing. The wallpaper comes from the page that is
	 * current when the result arrives, not the one current when the request was made.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case 2:
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setWallpaperAtPosition(pager.getCurrentItem());
			}
		}
		break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Every item has id 0, so onContextItemSelected tells them apart by group id.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper)
		{
			menu.add(GROUP_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare)
		{
			menu.add(GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
		}
	}

	private static final int GROUP_WALLPAPER = 1;
	private static final int GROUP_ATTACH = 2;
	private static final int GROUP_SHARE = 3;

	/**
	 * Any known group consumes the selection and returns true; an unknown group or no current item
	 * falls through to the superclass.
	 */
	@Override public boolean onContextItemSelected(MenuItem item)
	{
		final int currentItem = pager.getCurrentItem();
		if (currentItem != -1)
		{
			switch (item.getGroupId())
			{
			case GROUP_WALLPAPER:
				if (canSetWallpaper)
				{
					setWallpaper();
				}
				break;
			case GROUP_ATTACH:
				break;
			case GROUP_SHARE:
				if (canShare)
				{
					Intent i = createShareChooser(currentItem);
					if (i != null)
					{
						startActivity(i);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		else return super.onContextItemSelected(item);
	}

	/**
	 * On builds before Gingerbread without a chooser, the asset is streamed straight into
	 * WallpaperManager; all other builds go through attachWallpaper.
	 */
	private void setWallpaperAtPosition(final int position)
	{
		if (canSetWallpaper)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.hasChooser())
			{
				String filePath = getPhotoPath(position);
				if (filePath != "")
				{
					try
					{
						// Set before setStream so the WALLPAPER_CHANGED broadcast shows the
						// success toast. It is reset on IOException, because no success toast
						// should follow a failure.
						wallpaperPending = true;
						InputStream input = getResources().getAssets().open(filePath);
						try
						{
							WallpaperManager.getInstance(Gallery186435_Content.this).setStream(input);
						}
						finally
						{
							input.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				attachWallpaper(position);
			}
		}
	}

	/**
	 * Copies the photo into Pictures, gets a MediaStore content URI for the copy, and offers an
	 * ACTION_ATTACH_DATA chooser so another app can apply it. If no activity can handle the
	 * chooser, it tries the WallpaperCompat alternative, then a direct WallpaperManager stream.
	 */
	private void attachWallpaper(int position)
	{
		if (canSetWallpaper)
		{
			String filePath = getPhotoPath(position);
			if (filePath != "")
			{
				// canSetWallpaper is known to be true here, so the copy is always named
				// "wallpaper", "wallpaper1" and so on, with the source file's extension.
				Uri copyUri = copyToPictures(position, canSetWallpaper);
				Uri mediaUri = findMediaUri(this, new File(copyUri.getPath()));
				if (mediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// The new-task flag is added to the chooser intent itself.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooser);
					}
					catch (ActivityNotFoundException e)
					{
						// Reached when startActivity finds no handler for the chooser. The
						// alternative is preferred, and the direct stream, with the same
						// pending-flag handling as setWallpaperAtPosition, is the last resort.
						if (WallpaperCompat.hasAlternative())
						{
							WallpaperCompat.launchAlternative(this);
						}
						else
						{
							try
							{
								if (filePath != "")
								{
									try
									{
										wallpaperPending = true;
										InputStream input = getResources().getAssets().open(filePath);
										try
										{
											WallpaperManager.getInstance(Gallery186435_Content.this).setStream(input);
										}
										finally
										{
											input.close();
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException ee)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException ex)
							{
								return;
							}
						}
					}
				}
			}
		}
	}

	/** Obtain a content URI that is readable by other apps */
	private static Uri findMediaUri(Context context, File file)
	{
		String path = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{path}, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null)
		{
			cursor.close();
		}
		if (file.exists())
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		else
		{
			return null;
		}
	}

	/** Copies a photo's asset to the user's Pictures folder */
	private Uri copyToPictures(int position, boolean useWallpaperName)
	{
		String filePath = getPhotoPath(position);

		if (filePath != "")
		{
			Uri baseUri = Uri.parse(filePath);
			Uri newUri = null;
			File newFile = null;

			if (baseUri != null)
			{
				String srcFileName = baseUri.getLastPathSegment();
				// postfix keeps the dot of the source name, so "p.png" gives ".png".
				String postfix = srcFileName.substring(srcFileName.lastIndexOf("."));

				String dirname = "";
				String filename = "";

				// With the wallpaper name, "p.png" becomes the prefix "wallpaper" and the suffix
				// ".png", and uniquePath joins them.
				if (useWallpaperName)
				{
					if (srcFileName != null && !"".equals(srcFileName))
					{
						postfix = srcFileName.substring(srcFileName.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						postfix = ".jpg";
					}
				}
				else
				{
					if (srcFileName != null && !"".equals(srcFileName))
					{
						filename = srcFileName;
					}
					else
					{
						filename = "image";
						postfix = ".jpg";
					}
				}

				File dir = null;
				// Froyo and later builds use the public Pictures directory; older builds build the
				// same location from the external storage root. Both add the app's own subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					dir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Purple Wallpaper HD");
				}
				else
				{
					dir = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator
							+ "Purple Wallpaper HD");
				}
				if (!dir.exists())
				{
					dir.mkdirs();
				}

				dirname = dir.getAbsolutePath();

				String newUriString = null;
				if (dirname != null)
				{
					newUriString = uniquePath(dirname, filename, postfix);
				}
				if (newUriString != null)
				{
					newUri = Uri.parse(newUriString);
					if (newUri != null)
					{
						newFile = new File(newUri.getPath());
					}
				}

				if (newFile != null)
				{
					try
					{
						AssetFileDescriptor descriptor = getResources().getAssets().openFd(filePath);
						copyAsset(descriptor, newFile);
						// The media scanner broadcast lets gallery apps and MediaStore index the
						// new copy.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						newFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			return newUri;
		}
		return null;
	}

	/** Helper that finds an unused URI in a given folder, having a specified file name prefix and suffix */
	private static String uniquePath(String dir, String prefix, String suffix)
	{
		int count = 0;
		String fileName = prefix + suffix;
		File result = new File(dir, fileName);
		while (result.exists())
		{
			count++;
			fileName = prefix + count + suffix;
			result = new File(dir, fileName);
		}
		return "file://" + dir + File.separator + fileName;
	}

	/** Copies an asset to the given file */
	private static void copyAsset(AssetFileDescriptor descriptor, File outputFile) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			int n = 0;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}

	}

	/** Adapter that creates photo viewer fragments and adds or removes them from the view pager */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public final int getCount()
		{
			// The count is read from the photo_files array on every call.
			return getResources().getStringArray(R.array.Gallery186435_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources == null)
			{
				return null;
			}

			String[] photos = resources.getStringArray(R.array.Gallery186435_photo_files);
			String[] titles = resources.getStringArray(R.array.Gallery186435_photo_titles);
			String[] descriptions = resources.getStringArray(R.array.Gallery186435_photo_captions);

			if (photos == null)
			{
				return null;
			}

			if (titles == null)
			{
				return null;
			}

			if (descriptions == null)
			{
				return null;
			}

			return PhotoViewerFragment.newInstance("Gallery186435/gallery_803289_622955_186435"
					+ "/" + photos[position], titles[position], descriptions[position], captionsVisible, captionHelper);
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			
			WeakReference<Fragment> ref = pageFragments.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// super returns the saved fragment or a new one from getItem; any stale reference at
			// that position is cleared and replaced. The cast holds because getItem builds only
			// PhotoViewerFragment pages.
			Object returnValue = super.instantiateItem(container, position);
			if (returnValue != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)returnValue;
				WeakReference<Fragment> ref = pageFragments.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				ref = new WeakReference<Fragment>(fragment);
				pageFragments.put(position, ref);
			}
			return returnValue;
		}
	}

	/** Broadcast receiver that, when a wallpaper change is detected, displays a toast informing the user that it was successful */
	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * These lifecycle overrides only forward to the superclass.
	 */
	@Override
	public void onStart()
	{
		// The activity is about to become visible.
		super.onStart();
	}

	@Override
	public void onStop()
	{
		// The activity is no longer visible (it is now "stopped")
		super.onStop();
	}

	@Override
	public void onPause()
	{
		// The activity is about to be paused.
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// The activity has become visible (it is now "resumed").
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
