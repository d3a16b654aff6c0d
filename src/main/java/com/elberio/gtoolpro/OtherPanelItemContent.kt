/*
 * Draws one entry of a lazy list as a clickable card built from a JSON object, and can insert a
 * native ad beneath it. The class holds what every entry shares: the item list, context, coroutine
 * scope, loading callback and the ad position. The invoke extension reads the entry at index i and
 * maps its status to a label. It builds the image URL from the title, remembers a click handler
 * for the card, and draws the card body. When i equals the current ad index, it adds the ad view
 * after the card.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class OtherPanelItemContent(
    val items: List<*>,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val onLoading: (Boolean, String) -> Unit,
    val adIndex: MutableIntState
)

@Composable
internal operator fun OtherPanelItemContent.invoke(scope: LazyItemScope, i: Int) {
    /**
     * The entry must be a JSONObject, or the cast throws ClassCastException.
     */
    val json = items[i] as JSONObject
    val title = json.optString("title", "")
    val status = json.optString("status", "")
    /**
     * Only "maintain" gets its own label; any other status, including a missing one read as "",
     * falls to "Coming Soon".
     */
    val statusText = when (status) {
        "maintain" -> "Maintaining"
        else -> "Coming Soon"
    }
    val imageURL = "${AppData.imageServer}/ATA_GTool/ata_data/alist/alist_$title.webp"
    /**
     * Kept across recompositions of this entry, starting at "Default"; the card content receives
     * the state object itself, so it can change the value.
     */
    val imageStatus = remember { mutableStateOf("Default") }
    val cardShape = RoundedCornerShape(8.dp)
    val cardElevation = CardDefaults.cardElevation(5.dp)
    val cardModifier = Modifier.padding(bottom = 15.dp)
    /**
     * The handler is rebuilt only when one of these keys changes, so recompositions with the same
     * inputs reuse the same click object.
     */
    val clickListener = remember(status, context, title, statusText, coroutineScope, onLoading) {
        OtherPanelItemClick(
            status, context, title, statusText, coroutineScope, onLoading
        )
    }
    Card(
        onClick = clickListener,
        modifier = cardModifier,
        shape = cardShape,
        elevation = cardElevation
    ) {
        OtherPanelCardContent(imageURL, status, imageStatus, statusText)
    }

    // The native ad is shown below the item at the current ad position
    if (i == adIndex.intValue) {
        NativeAdViewCompose()
    }
}
