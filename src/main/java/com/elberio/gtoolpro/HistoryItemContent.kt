/*
 * Shows one history entry as an ImageCard and tags its loading callback with a fixed message.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
internal fun LazyItemScope.HistoryItemContent(items: List<Any?>, index: Int, onLoading: (Boolean, String) -> Unit) {
    // Throws if index is outside items or the entry is not a JSONObject.
    val item: JSONObject = items.get(index) as JSONObject
    ImageCard(item, "History", onLoading = {
        onLoading.invoke(it, "Loading Data...")
    })
}
