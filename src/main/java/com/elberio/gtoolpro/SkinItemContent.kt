/*
 * Renders one circular, clickable thumbnail in a lazy list of skins, showing either the "from" or
 * the "to" side of an S2SItem depending on fromOrTo. When that side's skin name equals
 * selectedSkin, the item writes its image URL into the shared imageUrl state and gets a white
 * background, while the others stay gray. A click reports that side's skin name through onClick.
 * Images load through Coil with a request remembered per URL.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * fromOrTo is compared only to exactly "from" and "to"; any other value shows the to-side image,
 * never highlights, and makes clicks do nothing.
 */
class SkinItemContent(
    private val availableSkin: List<S2SItem>,
    private val selectedSkin: String,
    private val fromOrTo: String,
    private val listSkinSize: Float,
    private val onClick: (String) -> Unit,
    private val imageUrl: MutableState<String>,
    private val context: Context,
    private val contentScale: MutableState<ContentScale>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within availableSkin's bounds, or the lookup throws.
        val item = availableSkin[index]
        // This write to imageUrl runs during composition each time the matching item composes.
        if (item.fromskinname == selectedSkin && fromOrTo == "from") {
            setImageUrl(imageUrl, item.fromimageurl)
        } else if (item.toskinname == selectedSkin && fromOrTo == "to") {
            setImageUrl(imageUrl, item.toimageurl)
        }
        val ataPlaceHolderLogo: Painter = painterResource(R.drawable.ata_logo)
        val itemImageUrl = if (fromOrTo == "from") item.fromimageurl else item.toimageurl
        // Keying remember on the URL rebuilds the request only when this slot's URL changes.
        val imageRequest = remember(itemImageUrl) {
            ImageRequest.Builder(context)
                .data(itemImageUrl)
                .build()
        }

        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp, vertical = 4.dp)
                .size((listSkinSize + 4).dp)
                .clip(CircleShape)
                .background(
                    if ((item.fromskinname == selectedSkin &&
                                fromOrTo == "from") || (item.toskinname == selectedSkin &&
                                fromOrTo == "to")
                    ) Color.White else Color.Gray
                )
                .clickable {
                    if (fromOrTo == "from") onClick(item.fromskinname)
                    else if (fromOrTo == "to") onClick(item.toskinname)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // contentScale is read from shared state, and any successful load switches it to Crop
            // for every entry that reads contentScale.
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier
                    .size(listSkinSize.dp)
                    .clip(CircleShape)
                    .align(Alignment.Center),
                placeholder = ataPlaceHolderLogo,
                onSuccess = { setContentScale(contentScale, ContentScale.Crop) },
                alignment = Alignment.TopStart,
                contentScale = getContentScale(contentScale)
            )
        }
    }
}
