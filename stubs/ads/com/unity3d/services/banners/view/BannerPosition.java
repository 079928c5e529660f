// Stand-in for the Unity Ads SDK's banner positions (see UnityBanners).
package com.unity3d.services.banners.view;

public enum BannerPosition { TOP_CENTER, BOTTOM_CENTER }
