package com.elberio.gtoolpro

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

class Other : ComponentActivity()

/** Home's Other tab. */
@Composable
fun OtherPanel(onLoading: (Boolean, String) -> Unit): Unit = TODO()

fun fetchOtherData(coroutineScope: CoroutineScope, onLoading: (Boolean, String) -> Unit, context: Context, title: String): Unit = TODO()

class OtherPanelAdClosed(
    private val title: String,
    private val coroutineScope: CoroutineScope,
    private val onLoading: (Boolean, String) -> Unit,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        fetchOtherData(coroutineScope, onLoading, context, title)
    }
}

@Composable
fun NativeAdViewCompose(): Unit = TODO()
