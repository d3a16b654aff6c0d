package com.elberio.gtoolpro

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

class Home : ComponentActivity()

/** Home's Home tab. */
@Composable
fun HomePanel(onLoading: (Boolean, String) -> Unit): Unit = TODO()
