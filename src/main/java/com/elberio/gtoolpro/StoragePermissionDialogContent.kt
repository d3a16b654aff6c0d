package com.elberio.gtoolpro

import androidx.compose.runtime.Composable

@Composable
fun StoragePermissionDialogContent(onDismiss: () -> Unit, onAllow: () -> Unit): Unit = TODO()
