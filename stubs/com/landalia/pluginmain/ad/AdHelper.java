package com.landalia.pluginmain.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yctpscqapp.R;

/**
 * Stand-in for the ad service: a banner is a plain grey placeholder in the given container.
 */
public class AdHelper {
    public static void loadBannerAd(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        container.removeAllViews();
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density)));
    }

    public static void showBanner(Activity activity, int containerId) {
        loadBannerAd(activity, containerId);
    }
}
