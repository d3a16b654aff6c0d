// Stand-in for the Google Mobile Ads SDK (not served by any registry here): core types; every load succeeds at once.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

/** Banner view: an empty FrameLayout; loadAd reports onAdLoaded to adListener. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null

    fun setAdSize(adSize: AdSize) {}

    fun loadAd(adRequest: AdRequest) {
        adListener?.onAdLoaded()
    }

    /** A plain view holds nothing to release. */
    fun destroy() {}
}

/** Native ad loader: loadAd hands one text-only NativeAd to the forNativeAd listener. */
class AdLoader private constructor(
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener?,
) {
    fun loadAd(adRequest: AdRequest) {
        nativeAdListener?.onNativeAdLoaded(
            NativeAd(
                headline = "Sponsored",
                body = "A stand-in native ad.",
                callToAction = "Open",
            )
        )
    }

    class Builder(context: Context, adUnitId: String) {
        private var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder =
            apply { nativeAdListener = listener }

        /** Loads never fail here, so the listener is not called. */
        fun withAdListener(listener: AdListener): Builder = this

        fun build(): AdLoader = AdLoader(nativeAdListener)
    }
}
