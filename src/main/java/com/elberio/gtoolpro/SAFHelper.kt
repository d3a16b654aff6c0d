package com.elberio.gtoolpro

import android.content.Context
import androidx.activity.ComponentActivity

class SAFHelper(private val activity: ComponentActivity) {
    fun checkPermissions(): Boolean = TODO()
    fun pickFolder(context: Context, onPicked: () -> Unit): Unit = TODO()
}
