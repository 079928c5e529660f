// Stand-in for the Unity Ads SDK's banners: no network, no real ad. A loaded banner is a plain
// placeholder view, a solid bar with the word "Ad", handed to the listener. One banner view is
// kept per activity, as a loaded banner stays the same view.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {
    private static IUnityBannerListener listener;
    private static BannerPosition position = BannerPosition.BOTTOM_CENTER;
    private static TextView banner;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition bannerPosition) {
        position = bannerPosition;
    }

    public static void loadBanner(Activity activity, String placementId) {
        if (banner == null || banner.getContext() != activity) {
            banner = new TextView(activity);
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.rgb(255, 235, 59));
            banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        }
        if (listener != null) {
            listener.onUnityBannerLoaded(placementId, banner);
        }
    }
}
