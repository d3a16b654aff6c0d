/*
 * Lays out the body of the storage access prompt: a folder icon, a bold title, an explanation and
 * a right-aligned Cancel/Allow row. It keeps no state of its own, and the two buttons only call
 * the callbacks the caller passes, so the caller decides what dismissing or allowing does.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The body of StoragePermissionDialog: why the game's folder is needed, with Cancel and Allow.
 * Allow goes on to the folder picker.
 */
@Composable
fun StoragePermissionDialogContent(onDismiss: () -> Unit, onAllow: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a null contentDescription the icon is decorative to accessibility services, and the
        // title below carries the meaning.
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = null,
            tint = colorScheme.primary,
            modifier = Modifier.size(40.dp)
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = "Storage Permission",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = colorScheme.onSurface
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The folder path is built from AppData.ml_package on each composition, so it names
        // whatever package is set when the dialog is drawn.
        Text(
            text = "To write the files, allow access to the game's folder Android/data/${AppData.ml_package}. " +
                    "On the next screen, tap \"Use this folder\", then \"Allow\".",
            fontSize = 13.sp,
            color = colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Arrangement.End pushes both buttons to the right edge, Cancel first, with the 8 dp
        // Spacer as the gap between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            Spacer(modifier = Modifier.size(8.dp))
            Button(onClick = onAllow) { Text("Allow") }
        }
    }
}
