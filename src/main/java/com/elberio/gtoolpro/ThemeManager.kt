/*
 * Holds the app's primary colour in a StateFlow and persists it as an ARGB int in its own
 * preferences file; initialize loads it, while saveColor writes and publishes it.
 */
package com.elberio.gtoolpro

import android.content.Context

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object ThemeManager {
    private const val PREFS_NAME = "theme_prefs"
    private const val COLOR_KEY = "primary_color"

    private val _currentColor = MutableStateFlow(Color(0xFF0074CC))
    val currentColor: StateFlow<Color> = _currentColor

    fun initialize(context: Context) {
        val sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // 0xFF0074CC is a Long literal; toInt() keeps its 32 ARGB bits, giving a negative Int that
        // Color(Int) reads back as the same default colour.
        val savedColor = sharedPref.getInt(COLOR_KEY, 0xFF0074CC.toInt())
        _currentColor.value = Color(savedColor)
    }

    fun saveColor(context: Context, color: Color) {
        val sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPref.edit()
            .putInt(COLOR_KEY, color.toArgb())
            .apply()
        _currentColor.value = color
    }
}
