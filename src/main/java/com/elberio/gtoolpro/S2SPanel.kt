package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONArray
import org.json.JSONObject

/** Home's S2S tab. */
@Composable
fun S2SPanel(onLoading: (Boolean, String) -> Unit): Unit = TODO()

suspend fun loadMoreItems(context: Context, heroList: SnapshotStateList<JSONObject>, page: Int, title: String, itemList: JSONArray, searching: String): Unit = TODO()
