/*
 * Draws the password visibility icon on the reset screen. It chooses the eye image and its
 * description from the shared state through resetPasswordVisible.
 */
package com.elberio.gtoolpro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ResetPasswordUiPasswordIcon(
    private val passwordVisible: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // resetPasswordVisible is called once for the image and again for the description.
        Icon(
            imageVector =
                if (resetPasswordVisible(passwordVisible)) {
                    // A true check pairs the open eye with "Hide password"; false pairs
                    // VisibilityOff with "Show password".
                    Icons.Default.Visibility
                } else {
                    Icons.Default.VisibilityOff
                },
            contentDescription =
                if (resetPasswordVisible(passwordVisible)) {
                    "Hide password"
                } else {
                    "Show password"
                },
        )
    }
}
