/*
 * Shows a blocking dialog with a spinning indicator and one line of text, in the theme's surface
 * and primary colours. Home shows it while its isLoading flag is set, with the text that the tabs
 * pass through onLoading.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * A modal progress indicator with its text. Back and outside taps do not close it: it goes away
 * when its caller stops showing it.
 */
@Composable
fun FullScreenProgressDialog(text: String) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surface) {
            Row(
                modifier = Modifier.padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Without a progress value the indicator is indeterminate: it keeps spinning and
                // never shows a percent.
                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = MaterialTheme.colorScheme.primary)
                Text(text = text, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
