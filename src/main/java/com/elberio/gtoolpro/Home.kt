/*
 * Hosts the main screen: a bottom bar with a banner ad above four tab buttons, the selected tab's
 * panel in the body, and a progress dialog over everything. The panels share one onLoading
 * callback that sets the dialog's flag and text, so any of them can block the screen while it
 * works. HomePanel lays out a banner carousel, one card strip per home_items title and a history
 * strip, all read from AppData.
 */
package com.elberio.gtoolpro

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import org.json.JSONArray
import org.json.JSONObject

/**
 * The screen after the start: the Home, Other, S2S and More tabs, a banner ad under the content
 * and the loading overlay that the tabs drive through onLoading. The extra toWhat = "S2S" opens
 * the S2S tab.
 */
class Home : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read only when the activity is created; a later intent does not switch the tab.
        val startTab = if (intent.getStringExtra("toWhat") == "S2S") TabItem.S2S else TabItem.Home
        setContent {
            AppTheme {
                HomeScreen(startTab)
            }
        }
    }

    // Runs only when Home comes back to the front after a stop, never on the first start.
    override fun onRestart() {
        super.onRestart()
        AdMobManager.adViewModel.showAppOpenAd(this)
    }
}

@Composable
private fun HomeScreen(startTab: TabItem) {
    // remember does not survive recreation, so after a rotation the tab goes back to startTab.
    var selectedTab by remember { mutableStateOf(startTab) }
    var isLoading by remember { mutableStateOf(false) }
    var loadingText by remember { mutableStateOf("") }
    // Remembered so that every recomposition passes the same callback instance to the panels; it
    // writes the two states that decide the dialog below.
    val onLoading: (Boolean, String) -> Unit = remember {
        { loading, text ->
            isLoading = loading
            loadingText = text
        }
    }
    // This order is the order of the buttons in the bar.
    val tabs = listOf(TabItem.Home, TabItem.Other, TabItem.S2S, TabItem.More)

    Scaffold(
        bottomBar = {
            Column {
                // The factory runs when the view is first created, so the banner is loaded into
                // the FrameLayout once, not on each recomposition.
                AndroidView(
                    factory = { context -> FrameLayout(context).also { AdMobManager.adViewModel.loadBannerAd(it) } },
                    modifier = Modifier.fillMaxWidth()
                )
                NavigationBar {
                    tabs.forEach { tab ->
                        val selected = tab == selectedTab
                        NavigationBarItem(
                            selected = selected,
                            onClick = { selectedTab = tab },
                            icon = { Icon(if (selected) tab.icon else tab.outlinedIcon, contentDescription = null) },
                            label = { Text(tab.title) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Only the selected panel is composed; switching away drops the state the others
            // remembered.
            when (selectedTab) {
                TabItem.Home -> HomePanel(onLoading)
                TabItem.Other -> OtherPanel(onLoading)
                TabItem.S2S -> S2SPanel(onLoading)
                TabItem.More -> MorePanel()
            }
        }
    }
    // Placed after the Scaffold so the dialog covers it; once isLoading is false it leaves the
    // composition.
    if (isLoading) {
        FullScreenProgressDialog(loadingText)
    }
}

/** Home's Home tab. */
@Composable
fun HomePanel(onLoading: (Boolean, String) -> Unit) {
    // remember without keys reads AppData once per composition of HomePanel; data that changes
    // later shows only after the panel is composed again, such as after a tab switch.
    val banners = remember { AppData.banner_list.toObjectList() }
    val titles = remember { AppData.home_items.keys().asSequence().toList() }
    // Not remembered, so the emptiness check below sees entries added later.
    val history = AppData.history_list

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 12.dp)) {
        if (banners.isNotEmpty()) {
            item {
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(banners.size) { i ->
                        val banner = banners[i]
                        AsyncImage(
                            model = imageServerUrl(banner.optString("image")),
                            contentDescription = banner.optString("title"),
                            modifier = Modifier
                                .width(300.dp)
                                .aspectRatio(2f)
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(R.drawable.ata_logo),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }
        }
        // One strip per title that the server sent, in its order.
        items(
            count = titles.size,
            key = S2SPanelItemKey({ it }, titles),
            contentType = S2SPanelContentType(S2SPanelNullKey, titles)
        ) { i ->
            val title = titles[i]
            // Keyed by title, so the list is rebuilt when a different title lands at this index;
            // it is a copy of the home_items entries, not the array itself.
            val list = remember(title) {
                mutableStateListOf<JSONObject>().apply { addAll((AppData.home_items.optJSONArray(title) ?: JSONArray()).toObjectList()) }
            }
            S2SPanelItemContent(title, onLoading, list).invoke(this)
        }
        // The history list is a snapshot list, so an apply that adds to it shows here at once.
        if (history.isNotEmpty()) {
            item {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        "History",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                    )
                    LazyRow(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(
                            count = history.size,
                            // Entries added by an apply all have the id -1; title and item id tell entries apart.
                            key = HistoryItemsKey({ (it as JSONObject).let { e -> e.optString("title") + "/" + e.optString("itemID") } }, history),
                            contentType = HistoryItemsContentType(HistoryItemsDefaultKey, history)
                        ) { i ->
                            HistoryItemContent(history, i, onLoading)
                        }
                    }
                }
            }
        }
    }
}

/** The objects of a JSON array of objects, in order. */
internal fun JSONArray.toObjectList(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
