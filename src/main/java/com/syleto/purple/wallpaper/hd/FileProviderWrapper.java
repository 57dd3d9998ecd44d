package com.syleto.purple.wallpaper.hd;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Hands files to other apps as content Uris of the support library's FileProvider. */
public final class FileProviderWrapper {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
