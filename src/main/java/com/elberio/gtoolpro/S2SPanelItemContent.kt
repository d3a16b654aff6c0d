/*
 * Draws S2S entries in two forms, both routing ImageCard loading events to onLoading with the
 * message "Loading Data...". With the primary constructor, the invoke(scope) form draws the title,
 * a horizontal strip with one ImageCard per object in heroListOfS2s, and a divider. The secondary
 * constructor keeps a caller's list in items and gives the strip a new, empty list. The
 * invoke(scope, i) extension then draws a single ImageCard for items[i]. The card's type is the
 * title in both forms.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

internal class S2SPanelItemContent(
    val title: String,
    val onLoading: (Boolean, String) -> Unit,
    private val heroListOfS2s: SnapshotStateList<JSONObject>

) {
    /**
     * The entries that the single-card form below draws by index; a strip's own list otherwise.
     */
    var items: List<*> = heroListOfS2s
        /**
         * Only the constructors assign this, so items is either the hero list itself or the list
         * given to the secondary constructor.
         */
        private set

    /**
     * The new mutableStateListOf is empty, so calling invoke(scope) on an instance built this way
     * shows the title and divider with no cards.
     */
    constructor(
        items: List<*>,
        title: String,
        onLoading: (Boolean, String) -> Unit
    ) : this(title, onLoading, mutableStateListOf()) {
        // Runs after the primary constructor has set items to that empty list, and replaces it
        // with the caller's list.
        this.items = items
    }

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                title,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            )
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 0.dp),
                contentPadding = PaddingValues(start = 0.dp, end = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Because heroListOfS2s is a snapshot state list, adding or removing objects
                // recomposes the strip; no key is given, so items are identified by position.
                items(heroListOfS2s) { item ->
                    ImageCard(
                        item = item,
                        type = title,
                        modifier = Modifier,
                        onLoading = {
                            onLoading(
                                it,
                                "Loading Data..."
                            )
                        }
                    )
                }
            }
            HorizontalDivider(modifier = Modifier.padding(top = 12.dp), thickness = 1.5.dp)
        }
    }
}

@Composable
internal operator fun S2SPanelItemContent.invoke(scope: LazyItemScope, i: Int) {
    // The entry at i must be a JSONObject, or the cast throws.
    val json = items[i] as JSONObject
    // The wrapper is remembered against onLoading, so ImageCard gets the same callback object
    // until onLoading changes.
    val loadingCallback = remember(onLoading) { S2SPanelLoadingCallback(onLoading) }
    ImageCard(json, title, onLoading = loadingCallback)
}
