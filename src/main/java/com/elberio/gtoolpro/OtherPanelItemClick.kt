/*
 * Handles a tap on a panel item as a function object, usable wherever a () -> Unit click lambda is
 * expected. An active panel loads its data through fetchOtherData, sometimes after an interstitial
 * ad, while any other status only shows a toast.
 */
package com.elberio.gtoolpro

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope

class OtherPanelItemClick( // otherpanleitem click implementation
    private val status: String,
    private val context: Context,
    private val title: String,
    private val statusMessage: String,
    private val coroutineScope: CoroutineScope,
    private val onLoading: (Boolean, String) -> Unit
): () -> Unit {
    override fun invoke() {
        when (status == "active") {
            true -> {
                if (Random.nextInt(0, 3) == 1) { // interstitial roughly one time in three
                    // The context must be a ComponentActivity or this cast throws. Whether the ad
                    // is dismissed or fails, the data load still follows.
                    AdMobManager.adViewModel.showInterstitialAd(
                        activity = context as ComponentActivity,
                        onAdDismissed = OtherPanelAdClosed(
                            title = title,
                            coroutineScope = coroutineScope,
                            onLoading = onLoading,
                            context = context
                        ),
                        onAdFailed = { _ ->
                            fetchOtherData(coroutineScope, onLoading, context, title)
                        }
                    )
                } else {
                    fetchOtherData(coroutineScope, onLoading, context, title)
                }
            }

            false -> {
                // The title is lowercased and then its first letter is capitalised, so "MAIN
                // PANEL" with the message "coming soon" reads "Main panel is coming soon".
                Toast.makeText(
                    context,
                    title.lowercase().replaceFirstChar { it.uppercase() } + " is $statusMessage",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
