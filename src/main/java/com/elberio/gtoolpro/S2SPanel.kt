package com.elberio.gtoolpro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.json.JSONArray
import org.json.JSONObject

/** The heroes' roles as the server names them (lowercase); any other search is a skin search. */
private val heroRoles = listOf("tank", "fighter", "assassin", "mage", "marksman", "support")

/** The server's listHero page size. */
private const val HEROES_PER_PAGE = 12

/**
 * Home's S2S tab: a search field over a grid of the heroes (AppData.hero_list, page 0 of the
 * start flow), more pages loaded while the list scrolls. A role search lists that role's heroes;
 * any other search lists the matching S2S entries as "S2S" cards.
 */
@Composable
fun S2SPanel(onLoading: (Boolean, String) -> Unit) {
    val context = LocalContext.current
    val title = "Hero"
    val itemList = AppData.hero_list
    val itemSpacing = 8.dp
    // The width of one ImageCard.
    val calculatedWidth = 113.dp
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val maxItemsPerRow = ((screenWidth - itemSpacing * 2) / (calculatedWidth + itemSpacing)).toInt().coerceAtLeast(1)
    // Filled for the current search by the effect below.
    val heroList = remember { mutableStateListOf<JSONObject>() }
    // The next page to ask for.
    val page = remember { mutableIntStateOf(0) }
    val searching = remember { mutableStateOf("null") }
    val searchText = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val rows = heroList.chunked(maxItemsPerRow)

    // Restarted by each new search, after the load still running for the old one is cancelled:
    // whatever that load appended before is dropped here.
    LaunchedEffect(searching.value) {
        heroList.clear()
        if (searching.value == "null") {
            heroList.addAll(itemList.toObjectList())
            page.intValue = itemList.length() / HEROES_PER_PAGE
        } else {
            page.intValue = 0
        }
        S2SPanelFilteredFlow(snapshotFlow { listState.layoutInfo.visibleItemsInfo })
            .collect(
                S2SPanelScrollCollector<Any>(
                    HEROES_PER_PAGE, maxItemsPerRow, context, heroList, title, itemList, page, searching
                )
            )
    }

    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        // The search field is the list's first item, so the list is never empty and a new search
        // starts loading from page 0 at once.
        item(key = "search") {
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { text ->
                    searchText.value = text
                    searching.value = text.trim().ifEmpty { "null" }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = itemSpacing, vertical = 8.dp),
                placeholder = { Text("Search a role or a skin") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
        }
        items(
            count = rows.size,
            key = S2SRowKeyMapper({ row -> (row as List<*>).joinToString(",") { (it as JSONObject).optString("id") } }, rows)
        ) { index ->
            S2SRowItemContent(
                rows, itemSpacing, maxItemsPerRow, title, heroRoles, onLoading, searching, calculatedWidth
            ).invoke(this, index)
        }
    }
}

/**
 * Asks the server for the page `page` of what the tab shows and appends the entries heroList does
 * not hold yet: listHero (narrowed by role when `searching` is a role), or, for any other search,
 * the S2S entries matching it (all in one answer, so only page 0 asks). Unsearched heroes are also
 * kept in itemList, the list the tab starts from. When the server cannot be reached, NetworkError
 * opens with caller "<title>@S2SPanel" in place of this screen.
 */
suspend fun loadMoreItems(context: Context, heroList: SnapshotStateList<JSONObject>, page: Int, title: String, itemList: JSONArray, searching: String) {
    val isRoleSearch = heroRoles.contains(searching.lowercase())
    val params = when {
        searching == "null" -> mapOf("operation" to "listHero", "offset" to (page * HEROES_PER_PAGE).toString())
        isRoleSearch -> mapOf(
            "operation" to "listHero",
            "offset" to (page * HEROES_PER_PAGE).toString(),
            "role" to searching.lowercase()
        )
        page > 0 -> return
        else -> mapOf("operation" to "searchS2S", "keyword" to searching)
    }
    val response = NetworkRequest().sendPostRequest(AppData.list_items_php, params)
    val json = response?.let { JSONObject(it) }
    if (json == null || json.optString("status") != "success") {
        val intent = Intent(context, NetworkError::class.java)
        intent.putExtra("caller_name", "$title@S2SPanel")
        if (json == null) {
            Toast.makeText(context, "Network connection error.", Toast.LENGTH_SHORT).show()
        } else {
            intent.putExtra("title", "Something Went Wrong!")
            intent.putExtra("description", "Error:  ${json.optString("message")}")
        }
        context.startActivity(intent)
        (context as? Activity)?.finish()
        return
    }
    val data = JSONArray(json.optString("data"))
    for (item in data.toObjectList()) {
        if (heroList.none { it.optString("id") == item.optString("id") }) {
            heroList.add(item)
            if (searching == "null") itemList.put(item)
        }
    }
}
