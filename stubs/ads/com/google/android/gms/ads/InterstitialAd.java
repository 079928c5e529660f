// Stand-in for Google Mobile Ads' interstitial, which no registry serves to this build: the app
// only declares a field of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
