/*
 * Ad placements handed to AdService.requestBanner; CONTENT is used for the content strip.
 */
package com.syleto.purple.wallpaper.hd.ads;

/** Where on a screen an ad is shown. */
public enum AdPlacement {
    CONTENT
}
