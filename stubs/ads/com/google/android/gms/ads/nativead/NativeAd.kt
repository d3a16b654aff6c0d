// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a native ad with plain text fields.
package com.google.android.gms.ads.nativead

class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
) {
    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
