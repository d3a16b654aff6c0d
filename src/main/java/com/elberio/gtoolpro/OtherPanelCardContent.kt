/*
 * Shows one panel card: a remote banner image filling a box, with a dimmed overlay holding an icon
 * and the status message for any panel that is not active. The colour behind the image comes from
 * a state string owned by the caller, which the image load switches to "Primary" on success, so
 * the card repaints once the banner arrives.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SettingsSuggest
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * bgColor is both read and written here; because it is caller-held MutableState, the write in
 * onSuccess recomposes every reader of that same state.
 */
@Composable
fun ColumnScope.OtherPanelCardContent( // other panel card content ka liye
    imageUrl: String,
    status: String,
    bgColor: MutableState<String>,
    statusMessage: String
) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Until a load succeeds, the placeholder logo sits on the theme background, since any
        // value other than exactly "Primary" selects it. The height is the width divided by
        // 3.6548464, so a 365 dp wide card is about 100 dp tall.
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier
                .background(
                    if (bgColor.value == "Primary")
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.background
                )
                .fillMaxSize()
                .aspectRatio(3.6548464f)
                .clip(RoundedCornerShape(8.dp)),
            placeholder = painterResource(R.drawable.ata_logo),
            onSuccess = {
                bgColor.value = "Primary"
            },
        )

        // The comparison is case-sensitive, so "Active" or an empty status also shows the overlay.
        // The overlay repeats the image's size and aspect ratio so that 70 % black covers it
        // exactly.
        if (status != "active") {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .aspectRatio(3.6548464f)
                    .background(Color.Black.copy(alpha = 0.7f))
                    .clip(RoundedCornerShape(8.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only "maintain" gets the settings icon; every other non-active status gets the
                // clock icon.
                Icon(
                    imageVector = if (status == "maintain") {
                        Icons.Default.SettingsSuggest
                    } else {
                        Icons.Default.Schedule
                    },
                    contentDescription = "upcoming or maintain icon",
                    modifier = Modifier.size(40.dp),
                    tint = Color.White
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = statusMessage,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
