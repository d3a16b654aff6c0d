/*
 * Converts between hex strings and Compose colours and validates #RRGGBB codes.
 */
package com.elberio.gtoolpro

import android.graphics.Color as AndroidColor

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

fun String.toColor(): Color = Color(AndroidColor.parseColor(this))

/**
 * Opaque colours drop their FF alpha, so 0xFF0074CC becomes #0074CC, while translucent colours
 * keep all eight digits.
 */
fun Color.toHex(): String = String.format("#%08X", this.toArgb()).replace("#FF", "#")

fun isValidColorCode(colorCode: String): Boolean {
    val pattern = "^#([0-9a-fA-F]{6})$".toRegex()
    return pattern.matches(colorCode)
}
