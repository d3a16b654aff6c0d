package com.elberio.gtoolpro

import org.json.JSONObject

/**
 * The item that the OT apply screen shows, filled by a card's tap before the screen opens.
 */
object OTApplyData {
    var params = OTApplyParams()
}

data class OTApplyParams(
    val name: String = "",
    val role: String = "",
    val title: String = "",
    val imageUrl: String = "",
    val zipUrl: String = "",
    val applyCount: String = "0",
    val jsonData: JSONObject = JSONObject()
)
