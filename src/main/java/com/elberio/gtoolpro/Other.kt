/*
 * Shows the entries of one Other item as a grid of cards and loads them from the server through
 * loadOtherItems when needed. AppData holds the shared state: other_title names the chosen item
 * and other_list holds its entries, which loadOtherItems empties first and fills only on success.
 * From Home's Other tab, fetchOtherData loads an item and then starts the Other activity, which
 * reads the list back from AppData. A failed load opens NetworkError instead, with caller "Other",
 * and leaves the list empty so the reopened screen loads again. NativeAdViewCompose draws a native
 * ad as a plain card.
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The entries of the Other item last chosen (AppData.other_title) as cards. Opened with none in
 * memory (NetworkError's Retry), it loads them itself first.
 */
class Other : ComponentActivity() {
    /**
     * The activity passes itself to the screen, so the screen can finish it on Back or after a
     * failed load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                OtherScreen(this)
            }
        }
    }
}

@Composable
private fun OtherScreen(activity: Other) {
    // The title is read from AppData on each composition and is not remembered; the entries below
    // are kept in remembered state.
    val title = AppData.other_title
    // Starts with the entries a caller has already loaded. An empty JSONArray means none are in
    // memory, and the effect below handles that case.
    var entries by remember { mutableStateOf(AppData.other_list) }
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Loads only when the screen opened with no entries, as after NetworkError's Retry. A
        // screen started by fetchOtherData already has them.
        if (entries.length() == 0) {
            isLoading = true
            // loadOtherItems sets AppData.other_title to this title again and resets other_list
            // before it sends the request.
            val loaded = loadOtherItems(activity, title)
            isLoading = false
            // A failed load has opened NetworkError, whose Retry opens this screen anew.
            if (!loaded) activity.finish()
            // On success this copies the list that loadOtherItems stored into remembered state.
            // That copy is what recomposes the grid, because AppData itself is not observable.
            entries = AppData.other_list
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { activity.finish() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onPrimary)
            }
            Text(title, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        // Adaptive fits as many columns of at least 113dp as the width allows. For example, 360dp
        // less 16dp of padding leaves 344dp, and (344 + 8) / (113 + 8) gives 2 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(113.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each card gets its JSON entry and the item title. Its onLoading toggles the same
            // isLoading, so the dialog below also covers a load that a card starts.
            items(entries.length()) { i ->
                ImageCard(entries.getJSONObject(i), title, onLoading = { isLoading = it })
            }
        }
    }
    // The dialog covers both the screen's first load and any load a card reports.
    if (isLoading) {
        FullScreenProgressDialog("Loading Data...")
    }
}

/** Home's Other tab. */
@Composable
fun OtherPanel(onLoading: (Boolean, String) -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The row under which the native ad shows.
    val adIndex = remember { mutableIntStateOf(1) }
    // A snapshot of AppData.other_items, taken once. Later changes to that array are not picked up
    // while this panel stays composed.
    val otherItems = remember { (0 until AppData.other_items.length()).map { AppData.other_items.get(it) } }
    // Rebuilt only when one of its keys changes. adIndex is not a key because it is the same
    // remembered holder on every composition.
    val content = remember(otherItems, context, coroutineScope, onLoading) {
        OtherPanelItemContent(otherItems, context, coroutineScope, onLoading, adIndex)
    }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        // Each item's key is its index, and its content type comes from the item list.
        items(
            count = otherItems.size,
            key = OtherPanelItemKey({ index, _ -> index }, otherItems),
            contentType = OtherPanelItemContentType(otherItems)
        ) { i ->
            content(this, i)
        }
    }
}

/**
 * Loads the entries of the Other item title and opens the Other screen with them; a failed load
 * opens NetworkError instead.
 */
fun fetchOtherData(coroutineScope: CoroutineScope, onLoading: (Boolean, String) -> Unit, context: Context, title: String) {
    // The launch uses the caller's scope, so if the composition that owns the scope leaves, a load
    // in flight is cancelled along with the activity start.
    coroutineScope.launch {
        onLoading(true, "Loading Data...")
        val loaded = loadOtherItems(context, title)
        // Cleared before any activity starts, so the overlay goes away whether the load worked or
        // not.
        onLoading(false, "")
        // On failure nothing more happens here, because loadOtherItems has already opened
        // NetworkError.
        if (loaded) {
            context.startActivity(Intent(context, Other::class.java))
        }
    }
}

/**
 * Keeps title as the chosen item and fetches its entries into AppData.other_list. On failure the
 * list stays empty and NetworkError opens with caller "Other", so its Retry reloads this title.
 */
private suspend fun loadOtherItems(context: Context, title: String): Boolean {
    // Set before the request, so when NetworkError's Retry reopens Other, the screen knows which
    // item to load.
    AppData.other_title = title
    // Emptied first, so a failed load leaves no entries from an earlier item. The Other screen
    // treats an empty list as a sign to load again.
    AppData.other_list = JSONArray()
    val params = mapOf("operation" to "listOtherItems", "title" to title)
    val jsonData = NetworkRequest().sendPostRequest(AppData.list_items_php, params)
    // One intent serves both failures; only the server-error case adds a title and a description.
    val intent = Intent(context, NetworkError::class.java)
    intent.putExtra("caller_name", "Other")
    if (jsonData == null) {
        Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
        context.startActivity(intent)
        return false
    }
    // A body that is not a JSON object makes this constructor throw a JSONException into the
    // calling coroutine.
    val response = JSONObject(jsonData)
    // Any status other than exactly "success" counts as a failure. That includes a missing status,
    // for which optString gives an empty string.
    if (response.optString("status") != "success") {
        intent.putExtra("title", "Something Went Wrong!")
        intent.putExtra("description", "Error:  ${response.optString("message")}")
        context.startActivity(intent)
        return false
    }
    // data is read as a string and parsed again, so it must be a JSON array. It may be a nested
    // array, because optString then returns its text, or a string that holds array text.
    AppData.other_list = JSONArray(response.optString("data"))
    return true
}

/**
 * Holds one title and its loading context, so that loading the title can later run as a plain ()
 * -> Unit.
 */
class OtherPanelAdClosed(
    private val title: String,
    private val coroutineScope: CoroutineScope,
    private val onLoading: (Boolean, String) -> Unit,
    private val context: Context
) : () -> Unit {
    /**
     * Loads the held title and opens the Other screen; a failure opens NetworkError.
     */
    override fun invoke() {
        fetchOtherData(coroutineScope, onLoading, context, title)
    }
}

/** One native ad with its text; nothing while none has loaded or when loading failed. */
@Composable
fun NativeAdViewCompose() {
    // The cast needs an Activity context; under any other context it throws a ClassCastException.
    val activity = LocalContext.current as Activity
    var nativeAd by remember { mutableStateOf<NativeAd?>(null) }
    // Runs once. The callback stores the ad in nativeAd, and that state change recomposes this
    // composable to show the card.
    LaunchedEffect(Unit) {
        AdMobManager.adViewModel.loadNativeAd(activity) { nativeAd = it }
    }
    DisposableEffect(Unit) {
        // When this composable leaves composition, the ad held at that moment is destroyed.
        onDispose { nativeAd?.destroy() }
    }
    // Copied into a local so that the null check smart-casts; a delegated state property cannot be
    // smart-cast.
    val ad = nativeAd
    if (ad != null) {
        Card(modifier = Modifier.fillMaxWidth().padding(bottom = 15.dp)) {
            Column(modifier = Modifier.padding(12.dp)) {
                // Each text line shows only when the ad supplies it, so a missing headline, body
                // or call to action leaves no empty line.
                ad.headline?.let { Text(it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
                ad.body?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                ad.callToAction?.let { Text(it, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold) }
            }
        }
    }
}
