package com.elberio.gtoolpro

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * The theme of the screens after the start: the stored theme colour as primary and on the status
 * bar, as MainActivity and AboutAct set them.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val themeColor by ThemeManager.currentColor.collectAsState()
    val colorScheme = lightColorScheme(primary = themeColor, background = Color.White)
    val systemUiController = rememberSystemUiController()
    SideEffect {
        systemUiController.setStatusBarColor(themeColor, darkIcons = false)
        systemUiController.setNavigationBarColor(colorScheme.background, darkIcons = true)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
