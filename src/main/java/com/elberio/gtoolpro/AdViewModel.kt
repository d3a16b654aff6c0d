/*
 * Loads and shows AdMob ads for the app. The interstitial, rewarded and app-open ads are requested
 * once at construction, cached in nullable fields, and requested again after every dismissal or
 * failed show, so a later call can find a fresh ad. Callers get results through callbacks. The
 * interstitial and rewarded states are also exposed as LiveData, and the banner state as a
 * StateFlow. The app-open ad is limited by shared timestamps: its own dismissal starts a 45-second
 * cooldown, an interstitial or rewarded dismissal starts a 3-second one, and a cached ad older
 * than four hours is not shown. Banner and native ads are not cached; each call makes a new
 * request.
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout

import androidx.core.view.children
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AdViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application context is used for every load and for building banner views. Only the show
     * methods and the native loader take an Activity.
     */
    private val context = application.applicationContext

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var appOpenAd: AppOpenAd? = null

    private val INTER_AD = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private val REWARD_AD = "YOUR_REWARDED_AD_UNIT_ID"
    private val BANNER_AD = "YOUR_BANNER_AD_UNIT_ID"
    private val OPEN_AD = "YOUR_APP_OPEN_AD_UNIT_ID"
    private val NATIVE_AD = "YOUR_NATIVE_AD_UNIT_ID"

    /**
     * loadTime is set when an app-open ad arrives and is read only by isOpenAdAvailable.
     * lastAdShownTime is set only when an app-open ad is dismissed. lastOtherAdShownTime is set
     * when an interstitial or rewarded ad is dismissed.
     */
    private var loadTime: Long = 0
    private var lastAdShownTime: Long = 0
    private var lastOtherAdShownTime: Long = 0
    /**
     * Both cooldowns are in milliseconds (45,000 and 3,000) and are compared against
     * System.currentTimeMillis differences in showAppOpenAd.
     */
    private val AD_COOLDOWN = 45 * 1000
    private val OTHER_AD_COOLDOWN = 3 * 1000
    /**
     * Set true only when an app-open ad actually appears, and cleared on its dismissal or failed
     * show. Only showAppOpenAd reads it.
     */
    private var isShowingAd = false   // flag to prevent overlap

    private val _isBannerAdLoaded = MutableStateFlow(false)
    val isBannerAdLoaded: StateFlow<Boolean> = _isBannerAdLoaded

    var isInterstitialAdLoaded = MutableLiveData(false)
    var isRewardedAdLoaded = MutableLiveData(false)

    private var isAlreadyInit = false

    /**
     * The three full-screen loads are started right after initialize is called, without waiting
     * for its completion callback.
     */
    init {
        if (!isAlreadyInit) {
            MobileAds.initialize(context)  // MobileAds SDK
            loadInterstitialAd()
            loadRewardedAd()
            loadAppOpenAd()

            isAlreadyInit = true
        }
    }

    /**
     * The loaded NativeAd is passed straight to the caller and not stored here. On failure the
     * caller receives null instead, so the callback fires once per request either way.
     */
    fun loadNativeAd(
        activity: Activity,
        onAdLoaded: (NativeAd?) -> Unit
    ) {
        val adLoader = AdLoader.Builder(activity, NATIVE_AD)
            .forNativeAd { nativeAd ->

                onAdLoaded(nativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    println("AdMob: NativeAd failed to load: ${adError.code} - ${adError.message}")
                    onAdLoaded(null)
                }
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    // ---------------- INTERSTITIAL ----------------
    private fun loadInterstitialAd() {
        // The result arrives asynchronously. postValue lets the LiveData flag be updated whatever
        // thread the callback runs on.
        InterstitialAd.load(
            context,
            INTER_AD,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isInterstitialAdLoaded.postValue(true)
                    println("AdMob: INTER Ad Loaded")
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                    isInterstitialAdLoaded.postValue(false)
                    println("AdMob: Ad failed to load: ${adError.code} - ${adError.message}")
                }
            }
        )
    }

    /**
     * If an ad is cached, the callback is attached before show so every outcome is caught. If none
     * is cached, a load is started and "AD_NOT_LOADED" is reported at once, so the caller must try
     * again later.
     */
    fun showInterstitialAd(
        activity: Activity,
        onAdDismissed: () -> Unit,
        onAdFailed: (String) -> Unit
    ) {
        interstitialAd?.apply {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    lastOtherAdShownTime = System.currentTimeMillis()
                    // The field is cleared before reloading so a second call cannot show the ad
                    // that was just displayed. The new load fills the field when it succeeds.
                    interstitialAd = null
                    isInterstitialAdLoaded.postValue(false)
                    loadInterstitialAd()
                    onAdDismissed()
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    isInterstitialAdLoaded.postValue(false)
                    loadInterstitialAd()
                    onAdFailed(adError.message)
                }
            }
            show(activity)
        } ?: run {
            loadInterstitialAd()
            onAdFailed("AD_NOT_LOADED")
        }
    }

    // ---------------- REWARDED ----------------
    private fun loadRewardedAd() {
        RewardedAd.load(
            context,
            REWARD_AD,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    isRewardedAdLoaded.postValue(true)
                    println("AdMob: REWARD Ad Loaded")
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    isRewardedAdLoaded.postValue(false)
                    println("AdMob: Ad failed to load: ${adError.code} - ${adError.message}")
                }
            }
        )
    }

    fun showRewardedAd(
        activity: Activity,
        onAdEarned: (Boolean) -> Unit,
        onAdFailed: (String) -> Unit
    ) {
        // rewardGiven is shared by the reward listener and the dismissal callback so onAdEarned
        // fires once. If the user earns the reward, onAdEarned(true) runs and the later dismissal
        // stays silent. If the user closes early, the dismissal reports onAdEarned(false).
        rewardedAd?.apply {
            var rewardGiven = false
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    rewardedAd = null
                    isRewardedAdLoaded.postValue(false)
                    loadRewardedAd()
                    // A failure is reported only if no reward was already granted, so a caller
                    // never gets both a reward and a failure.
                    if (!rewardGiven) onAdFailed(adError.message)
                }

                override fun onAdDismissedFullScreenContent() {
                    lastOtherAdShownTime = System.currentTimeMillis()
                    rewardedAd = null
                    isRewardedAdLoaded.postValue(false)
                    loadRewardedAd()
                    if (!rewardGiven) onAdEarned(false)
                }
            }

            show(activity) { _ ->
                rewardGiven = true
                onAdEarned(true)   // triggered only when reward earned
            }
        } ?: run {
            loadRewardedAd()
            onAdFailed("AD_NOT_LOADED")
        }
    }

    // ---------------- BANNER ----------------
    fun loadBannerAd(container: FrameLayout) {
        // Reset to false before reloading
        _isBannerAdLoaded.value = false
        // A new AdView is built on every call, and the flow is reset to false above so observers
        // see the reload.
        val adView = AdView(context)
        adView.adUnitId = BANNER_AD
        adView.setAdSize(AdSize.BANNER)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                _isBannerAdLoaded.value = true
                println("AdMob: Banner Ad loaded")
            }
            override fun onAdFailedToLoad(error: LoadAdError) {
                _isBannerAdLoaded.value = false
                println("AdMob: Banner Ad failed to load: ${error.code} - ${error.message}")
            }
        }

        // Every call creates a new AdView, so the old one is destroyed and removed to keep a
        // single banner in the container.
        container.children.filterIsInstance<AdView>().forEach { it.destroy() }
        // This removes every child of the container, not only AdViews, so the container should
        // hold nothing but the banner.
        container.removeAllViews()
        container.addView(adView)
        // The request is made after the view is attached, so the loaded banner appears in the
        // container.
        adView.loadAd(AdRequest.Builder().build())
    }

    // ---------------- APP OPEN ----------------
    /** Request an app open ad. */
    private fun loadAppOpenAd() {
        AppOpenAd.load(
            context,
            OPEN_AD,
            AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loadTime = Date().time
                    println("AdMob: APP OPEN Ad Loaded")
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    appOpenAd = null
                    println("AdMob: APP OPEN Ad failed to load: ${loadAdError.code} - ${loadAdError.message}")
                }
            },
        )
    }

    /**
     * Checks run in order. A cooldown returns without reloading. For example, if an interstitial
     * closed at t=10,000 and this runs at t=12,000, then 2,000 < 3,000 and it is skipped. If an
     * app-open ad closed at t=0 and this runs at t=30,000, then 30,000 < 45,000 and it is skipped.
     */
    fun showAppOpenAd(activity: Activity) {
        val now = System.currentTimeMillis()

        // Global cooldowns
        if (now - lastAdShownTime < AD_COOLDOWN || now - lastOtherAdShownTime < OTHER_AD_COOLDOWN) {
            println("AdMob: Skipping App Open Ad due to cooldown")
            return
        }

        // Don’t show if ad not ready or already showing
        if (!isOpenAdAvailable() || isShowingAd) {
            // When the ad is missing, older than four hours, or one is already on screen, only a
            // new load is requested and nothing is shown.
            loadAppOpenAd()
            return
        }

        appOpenAd?.apply {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    lastAdShownTime = System.currentTimeMillis()
                    isShowingAd = false
                    appOpenAd = null
                    loadAppOpenAd()
                }

                // The cached ad is not cleared here. The reload replaces it once a new ad arrives.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    isShowingAd = false
                    loadAppOpenAd()   // reload so we always have a fresh ad ready
                }

                override fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                }
            }
            show(activity)
        }
    }

    /** Returns true if app open ad available from last four hours. */
    private fun isOpenAdAvailable(): Boolean {
        // Four hours is 14,400,000 ms. An ad loaded five hours ago gives 18,000,000, which is not
        // below the limit, so it returns false. With no ad cached, the null check returns false
        // whatever loadTime holds.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return appOpenAd != null && dateDifference < numMilliSecondsPerHour * 4
    }

}
