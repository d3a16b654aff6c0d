/*
 * Draws a card's image with Coil in a rounded, fixed-size frame. The caller holds the scale state,
 * and a successful load sets it to FillBounds. That change recomposes this image with the new
 * scale, while the placeholder keeps whatever scale the caller started with.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

// Image of the card; once loaded it switches the scale to fill the bounds.
@Composable
internal fun BoxScope.ImageCardContent(imageRequest: ImageRequest, contentScale: MutableState<ContentScale>) {
    val placeholder = painterResource(R.drawable.ata_logo)
    // Width follows height: 170 dp × 0.6666667 ≈ 113 dp, a 2:3 frame.
    val modifier: Modifier = Modifier
        .height(170.dp)
        .aspectRatio(0.6666667f)
        .clip(RoundedCornerShape(8.dp))
    // Reading the state here makes the onSuccess write trigger recomposition.
    val scale: ContentScale = contentScale.value
    AsyncImage(
        model = imageRequest,
        contentDescription = null,
        modifier = modifier,
        placeholder = placeholder,
        onSuccess = {
            contentScale.value = ContentScale.FillBounds
        },
        contentScale = scale
    )
}
