package com.elberio.gtoolpro

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Process-wide mutable state shared by all screens. It returns to these initial values whenever
 * the process restarts.
 */
object AppData {
    var intent: String? = null
    var domainServer = "https://app-server.example"
    var phpServer = "https://app-server.example"
    var imageServer = "https://app-server.example"
    var zipServer = "https://app-server.example"

    /**
     * These URLs are built once, when the object is initialised. Reassigning domainServer or
     * phpServer later does not change them.
     */
    var privacyPolicy = domainServer + "/tool_app/privacy-policy/"
    var termCondition = domainServer + "/tool_app/terms-and-conditions/"
    var user_php = phpServer + "/tool_app/api/users.php"
    var list_items_php = phpServer + "/tool_app/api/list_items.php"
    var user_apply_php = phpServer + "/tool_app/api/user_apply.php"

    /**
     * The addresses fixed in the code, read through one setting (the system property
     * "gtool.server") so that a run on this machine can point them at its own server.
     */
    val configServer: String get() = System.getProperty("gtool.server") ?: "https://config-host.example"
    val connectivityUrl: String get() = System.getProperty("gtool.server") ?: "https://example.com"

    var ml_package = "com.mobile.legends"

    var other_items = JSONArray()
    /** The Other item last chosen and its entries, which the Other screen shows. */
    var other_title = ""
    var other_list = JSONArray()

    var home_items = JSONObject()
    var banner_list = JSONArray()
    var hero_list = JSONArray()
    var theme_list = JSONArray()
    /**
     * A snapshot state list, so Compose readers recompose when entries change. The list reference
     * itself never changes.
     */
    val history_list: SnapshotStateList<JSONObject> = mutableStateListOf<JSONObject>()
}
