/*
 * Shows the given string as plain Text, callable only inside a RowScope such as button content.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ButtonTextContent(text: String) {
    Text(
        text = text
    )
}
