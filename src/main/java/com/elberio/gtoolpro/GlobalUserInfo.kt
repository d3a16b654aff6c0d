/*
 * Keeps one shared JSON object in a StateFlow; each mutator copies it through its string form and
 * assigns the copy, so collectors get a new value rather than an in-place edit.
 */
package com.elberio.gtoolpro

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

object GlobalUserInfo : ViewModel() {

    private val _globalValue = MutableStateFlow<JSONObject>(JSONObject())
    val globalValue: StateFlow<JSONObject> = _globalValue.asStateFlow()

    fun updateValue(newValue: JSONObject) {
        // The string round-trip keeps the caller's object out of the shared state.
        _globalValue.value = JSONObject(newValue.toString())
    }

    fun incrementKey(key: String, increment: Int = 1) {
        val currentJson = _globalValue.value
        // Absent or non-numeric values count as 0, so incrementing a missing key by 2 stores 2.
        val currentValue = currentJson.optInt(key, 0)
        val newJson = JSONObject(currentJson.toString())
        newJson.put(key, currentValue + increment)
        _globalValue.value = newJson
    }

    fun updateKey(key: String, newValue: Any){
        val newJson = JSONObject(_globalValue.value.toString())
        newJson.put(key,newValue)
        _globalValue.value = newJson
    }

    fun getKey(key: String): String {
        // Missing keys yield the text "null".
        return _globalValue.value.optString(key, "null")
    }
}
