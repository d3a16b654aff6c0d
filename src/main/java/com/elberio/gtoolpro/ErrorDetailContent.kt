/*
 * Shows an error message as small red monospace text, prefixed with a heading, inside a full-width
 * padded box. Every occurrence of the four AppData server strings is replaced with asterisks
 * before display.
 */
package com.elberio.gtoolpro

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Callable only from an AnimatedVisibilityScope, such as an AnimatedVisibility content lambda.
 */
@Composable
fun AnimatedVisibilityScope.ErrorDetailContent(displayErr: String) {
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(4.dp)) {
        // Server addresses are masked before the error is shown
        Text(
            text = "Error Detail:\n"+displayErr.replace(
                AppData.domainServer,
                "****"
            ).replace(
                AppData.phpServer,
                "****"
            ).replace(
                AppData.zipServer,
                "****"
            ).replace(
                AppData.imageServer,
                "****"
            ),
            modifier = Modifier
                .padding(4.dp)
                .verticalScroll(rememberScrollState()),
            color = Color.Red,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}
