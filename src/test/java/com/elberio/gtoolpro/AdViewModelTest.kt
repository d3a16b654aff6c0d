/*
 * Checks AdViewModel's full-screen ad flow under Robolectric: shown ads report their outcome once
 * through callbacks, and app open ads are held back by cooldowns. A skip is detected only by the
 * text the model prints to standard output, which capture collects by swapping System.out during
 * one call.
 */
package com.elberio.gtoolpro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AdViewModelTest {
    /**
     * get() without create() returns the activity before any lifecycle callback has run.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).get()
    private val ads = AdViewModel(RuntimeEnvironment.getApplication())

    @Test
    fun aShownAdIsDroppedAndReloadedAndARewardIsReportedOnce() {
        val results = mutableListOf<String>()
        // Both shows must end in "dismissed", so an ad has to be ready again after the first one
        // is dropped.
        repeat(2) { ads.showInterstitialAd(activity, { results += "dismissed" }, { results += "failed $it" }) }
        assertEquals(listOf("dismissed", "dismissed"), results)

        val earned = mutableListOf<Boolean>()
        ads.showRewardedAd(activity, { earned += it }, { results += "failed $it" })
        assertEquals(listOf(true), earned)
    }

    @Test
    fun appOpenAdsWaitOutTheirCooldowns() {
        assertFalse(skipsAppOpenAd())
        // Right after an app open ad closes, the next one waits 45 s.
        assertTrue(skipsAppOpenAd())

        // A fresh model carries none of the app open cooldown from ads, so only the cooldown after
        // the interstitial can cause the skip.
        val fresh = AdViewModel(RuntimeEnvironment.getApplication())
        fresh.showInterstitialAd(activity, {}, {})
        // Right after another full-screen ad closes, an app open ad waits 3 s.
        val out = capture { fresh.showAppOpenAd(activity) }
        assertTrue(out, out.contains("Skipping App Open Ad due to cooldown"))
    }

    private fun skipsAppOpenAd() = capture { ads.showAppOpenAd(activity) }.contains("Skipping App Open Ad due to cooldown")

    private fun capture(block: () -> Unit): String {
        val saved = System.out
        val bytes = ByteArrayOutputStream()
        // Autoflush is on, so each printed line reaches the buffer before it is read.
        System.setOut(PrintStream(bytes, true))
        try {
            block()
        } finally {
            // Restoring in finally keeps standard output redirected only for the block, even when
            // the block throws.
            System.setOut(saved)
        }
        return bytes.toString()
    }
}
