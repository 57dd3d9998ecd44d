/*
 * Builds one photo page from its arguments bundle: newInstance fills the bundle, onCreateView
 * reads it back to load the asset through Glide and set the texts, and setCaptionsVisible updates
 * the captions flag stored there. Arguments outlive the view and are restored with the fragment,
 * so a rebuilt page comes back in its last caption state.
 */
package com.syleto.purple.wallpaper.hd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of a gallery: a photo from the assets, its title and its caption. */
public class PhotoViewerFragment extends Fragment {
    private CaptionHelper captionHelper;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, CaptionHelper captionHelper) {
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsVisible", captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The helper is not part of the bundle, so a fragment that the manager recreates starts
        // without it; onCreateView handles that case.
        fragment.captionHelper = captionHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        ImageView photo = view.findViewById(R.id.photo);
        // Asset paths are relative to the assets folder. Glide loads asynchronously, so the image
        // appears after this method returns.
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString("assetPath"))).into(photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
        captions = view.findViewById(R.id.captions);
        if (captionHelper == null) {
            // Recreated by the fragment manager: the activity's helper stands in for the one handed over.
            captionHelper = CaptionHelper.create(getActivity());
        }
        // No animation here, so a page built with captions off never shows them, even briefly.
        captionHelper.showCaptions(captions, args.getBoolean("captionsVisible"), false);
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // The flag is written first, so a page whose view is built later, or restored after
        // recreation, starts in this state.
        getArguments().putBoolean("captionsVisible", visible);
        // captions is null until onCreateView has run; until then only the stored flag changes.
        if (captions != null) {
            captionHelper.showCaptions(captions, visible, animate);
        }
    }
}
