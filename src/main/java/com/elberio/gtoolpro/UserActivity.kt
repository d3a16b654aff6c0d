/*
 * Starts the user screen: it sets AppData.intent to "User" and loads the saved theme colour before
 * composing UserScreen, so the first frame uses that colour.
 */
package com.elberio.gtoolpro

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class UserActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppData.intent = "User"
        ThemeManager.initialize(applicationContext)

        setContent {
            UserScreen()
        }
    }
}
