/*
 * Stand-in for the ad service, which the app's code does not name and which is not rebuilt here:
 * it answers every placement with a solid placeholder banner that reads "Ad".
 */
package com.syleto.purple.wallpaper.hd.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdService {
    public static View requestBanner(Context context, AdPlacement placement) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        banner.setBackgroundColor(0xFFFFD54F);
        banner.setTextColor(Color.BLACK);
        banner.setTag(placement);
        return banner;
    }
}
