/*
 * Shows an About screen with version info, legal links and social links, themed from the current
 * color. On creation it records the screen in AppData and initializes ThemeManager. It then
 * composes a MaterialTheme whose primary color follows ThemeManager.currentColor, so a color
 * change recomposes the screen and re-applies the system bar colors. Callbacks from the screen
 * open browser intents or a preferred app through openAppWithLink.
 */
package com.elberio.gtoolpro

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

class AboutAct : AppCompatActivity() {

    /**
     * Reads this app's own package info. isCode selects the version code as text, otherwise the
     * version name, and a failed lookup yields a fixed fallback string.
     */
    @SuppressLint("SuspiciousIndentation")
    fun getAppVersion(isCode: Boolean): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // From API 28 the long version code is read; older releases only offer the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (isCode) packageInfo.longVersionCode.toString() else packageInfo.versionName!!
            } else {
                if (isCode) packageInfo.versionCode.toString() else packageInfo.versionName!!
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "Version not found"
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records which screen is open in shared AppData before any content is composed.
        AppData.intent = "AboutApp"
        ThemeManager.initialize(applicationContext)
        setContent {
            // Collected as state, so each new color emission recomposes the theme and reruns the
            // SideEffect below.
            val primary by ThemeManager.currentColor.collectAsState()
            val customColor = lightColorScheme(primary = primary, background = Color.White)
            val systemUiController = rememberSystemUiController()
            // SideEffect runs after every successful composition, which keeps the status bar
            // (primary color, light icons) and the navigation bar (white, dark icons) in step with
            // the theme.
            SideEffect {
                systemUiController.setStatusBarColor(
                    color = primary,
                    darkIcons = false
                )
                systemUiController.setNavigationBarColor(
                    color = customColor.background,
                    darkIcons = true
                )
            }
            MaterialTheme(
                colorScheme = customColor
            ) {
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {

                    // getAppVersion runs again on each recomposition. The last callback maps a
                    // type label to an app package, a deep link and a web fallback for
                    // openAppWithLink; any other label does nothing.
                    AboutAppScreen(getAppVersion(false),getAppVersion(true), { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppData.privacyPolicy))) }, { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppData.termCondition))) }, { type -> when (type) {
                        "Website" -> openAppWithLink(this@AboutAct, "com.android.chrome", AppData.domainServer, AppData.domainServer)
                        "Telegram" -> openAppWithLink(this@AboutAct, "org.telegram.messenger", "tg://resolve?domain=examplechannel", "https://t.me/examplechannel")
                        "Facebook" -> openAppWithLink(this@AboutAct, "com.facebook.katana", "fb://page/000000000000000", "https://www.facebook.com/examplechannel")
                    } })
                }

            }

        }
    }
}
