/*
 * Wraps a flow of visible lazy-list item snapshots so its collectors never receive an empty list;
 * each collect call subscribes upstream through a new filtering collector.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.lazy.LazyListItemInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class S2SPanelFilteredFlow(
    private val upstream: Flow<List<LazyListItemInfo>>
) : Flow<List<LazyListItemInfo>> {
    override suspend fun collect(collector: FlowCollector<List<LazyListItemInfo>>) {
        upstream.collect(S2SPanelFilterCollector(collector))
    }
}
