/*
 * Defines the fixed set of four tabs, each with a title, a filled icon and an outlined icon.
 */
package com.elberio.gtoolpro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesomeMotion
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material.icons.outlined.AutoAwesomeMotion
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Widgets
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed, so a when over TabItem can cover Home, Other, S2S and More exhaustively, and no subclass
 * can be added outside this package and module.
 */
sealed class TabItem(val title: String, val icon: ImageVector, val outlinedIcon: ImageVector) {
    data object Home : TabItem("Home", Icons.Filled.Home, Icons.Outlined.Home)
    data object Other : TabItem("Other", Icons.Filled.Widgets, Icons.Outlined.Widgets)
    data object S2S : TabItem("S2S", Icons.Filled.AutoAwesomeMotion, Icons.Outlined.AutoAwesomeMotion)
    data object More : TabItem("More", Icons.Filled.Menu, Icons.Outlined.Menu)
}
