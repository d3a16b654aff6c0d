/*
 * Renders one row of a lazy list: it takes the row's group of JSON items by index, draws an
 * ImageCard for each in an evenly spaced full-width Row, then adds invisible spacers so short rows
 * keep the layout of full ones. The card type is the title except during some hero searches, and
 * loading callbacks are passed on with a fixed message.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.json.JSONObject

class S2SRowItemContent(
    private val items: List<List<JSONObject>>,
    private val itemSpacing: Dp,
    private val maxItemsPerRow: Int,
    private val title: String,
    private val roles: List<String>,
    private val onLoading: (Boolean, String) -> Unit,
    private val searching: MutableState<String>,
    private val calculatedWidth: Dp,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val rowItems = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = itemSpacing, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Add actual content
            rowItems.forEach { item ->
                val hasSearch = searching.value != "null"
                // A search counts as active unless searching holds the literal text "null"; for
                // "Hero", a term not found in roles after lowercasing counts as a keyword, so
                // "abc" gives "S2S" while "tank" with roles ["tank"] keeps "Hero".
                val cardType = if (title == "Hero" && hasSearch) {
                    val isKeywordSearch =
                        !roles.contains(searching.value.lowercase())
                    if (isKeywordSearch) "S2S" else title
                } else {
                    title
                }
                ImageCard(
                    item = item,
                    type = cardType,
                    modifier = Modifier
                        .padding(bottom = 8.dp),
                    onLoading = {
                        onLoading(
                            it,
                            "Loading Data..."
                        )
                    }
                )
            }

            // Add filler items only if needed
            val actualItemsInRow = rowItems.size
            // With 2 of 4 items the count is 2; a full row gives 0 and a negative count both make
            // repeat do nothing.
            val fillerCount = maxItemsPerRow - actualItemsInRow

            repeat(fillerCount) {
                // The 2:3 aspect ratio gives each filler a height of 1.5 times calculatedWidth.
                Spacer(
                    modifier = Modifier
                        .width(calculatedWidth)
                        .aspectRatio(0.6666666666666666f) // Invisible filler item
                )
            }
        }
    }
}
