/*
 * Collects snapshots of the visible lazy-list items and loads the next page when scrolling nears
 * the end of what is loaded. On each emission, it compares the last visible index with a threshold
 * derived from page, itemPerRequest and itemsPerRow. If the index is past the threshold, it calls
 * loadMoreItems with the current page and search text, then increments the shared page state. That
 * raises the threshold for later emissions.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

internal class S2SPanelScrollCollector<T>(
    private val itemPerRequest: Int,
    private val itemsPerRow: Int,
    private val context: Context,
    private val heroList: SnapshotStateList<JSONObject>,
    private val title: String,
    private val itemList: JSONArray,
    private val page: MutableIntState,
    private val searching: MutableState<String>
) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(value: List<LazyListItemInfo>) {
        val visibleItems = value.lastOrNull()
        // An empty snapshot counts as index 0; with page 0 the threshold is -5, so the first load
        // still fires.
        val lastVisibleItemIndex: Int = visibleItems?.index ?: 0
        // Load the next page once the last visible row comes close to the end of the loaded ones
        if (lastVisibleItemIndex > (page.intValue * itemPerRequest / itemsPerRow) - 5) {
            loadMoreItems(
                context,
                heroList,
                page.intValue,
                title,
                itemList,
                searching.value
            )
            // Incremented only after loadMoreItems returns; with itemPerRequest 20, itemsPerRow 2
            // and page 1, the threshold is 20 * 1 / 2 - 5 = 5, and becomes 15 at page 2.
            page.intValue++
        }
    }
}
