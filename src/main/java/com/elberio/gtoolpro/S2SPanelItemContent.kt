package com.elberio.gtoolpro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.json.JSONObject

internal class S2SPanelItemContent(
    val items: List<*>,
    val title: String,
    val onLoading: (Boolean, String) -> Unit
)

@Composable
internal operator fun S2SPanelItemContent.invoke(scope: LazyItemScope, i: Int) {
    /**
     * Throws ClassCastException if the entry at i is not a JSONObject.
     */
    val json = items[i] as JSONObject
    /**
     * ImageCard keeps the same callback instance until onLoading changes.
     */
    val loadingCallback = remember(onLoading) { S2SPanelLoadingCallback(onLoading) }
    ImageCard(json, title, onLoading = loadingCallback)
}
