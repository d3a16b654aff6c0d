package com.elberio.gtoolpro

import androidx.compose.runtime.Composable

/** Home's More tab. */
@Composable
fun MorePanel(): Unit = TODO()

@Composable
fun AboutAppScreen(versionName: String, versionCode: String, onPrivacy: () -> Unit, onTerms: () -> Unit, onLink: (String) -> Unit): Unit = TODO()
