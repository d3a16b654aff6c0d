package com.elberio.gtoolpro

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import org.json.JSONObject

/**
 * One card: the item's image and name. A tap opens the apply screen that the card's type calls
 * for: "Hero" and "S2S" cards the S2S apply screen, any other (a panel title, an Other title or
 * "History") the OT apply screen.
 */
@Composable
fun ImageCard(item: JSONObject, type: String, modifier: Modifier = Modifier, onLoading: (Boolean) -> Unit) {
    val context = LocalContext.current
    // A history entry carries its item under "jsondata".
    val data = if (type == "History") item.optJSONObject("jsondata") ?: JSONObject() else item
    val name = data.optString(if (type == "Hero" || type == "S2S") "heroname" else "name")
    val imageRequest = remember(data) {
        ImageRequest.Builder(context).data(imageServerUrl(data.optString("image"))).build()
    }
    val contentScale = remember { mutableStateOf(ContentScale.Fit) }
    Column(
        modifier = modifier
            .width(113.dp)
            .clickable { openCard(context, item, type, onLoading) }
    ) {
        Box { ImageCardContent(imageRequest, contentScale) }
        Text(
            text = name,
            modifier = Modifier.padding(top = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** The server's paths are relative to its ATA_GTool folder. */
fun imageServerUrl(path: String) = "${AppData.imageServer}/ATA_GTool/$path"

fun zipServerUrl(path: String) = "${AppData.zipServer}/ATA_GTool/$path"

fun openCard(context: Context, item: JSONObject, type: String, onLoading: (Boolean) -> Unit) {
    if (type == "Hero" || type == "S2S") {
        openS2SApply(context, item, type, onLoading)
        return
    }
    val data = if (type == "History") item.optJSONObject("jsondata") ?: JSONObject() else item
    OTApplyData.params = OTApplyParams(
        name = data.optString("name"),
        role = data.optString("role"),
        title = if (type == "History") item.optString("title") else type,
        imageUrl = imageServerUrl(data.optString("image")),
        zipUrl = zipServerUrl(data.optString("zip")),
        applyCount = data.optInt("applycount", 0).toString(),
        jsonData = data
    )
    context.startActivity(Intent(context, OTApplyAct::class.java))
}
