/*
 * Draws the confirm-password visibility icon on the reset screen. It chooses both the eye image
 * and its description from one shared boolean state through resetConfirmPasswordVisible.
 */
package com.elberio.gtoolpro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ResetPasswordUiConfirmPasswordIcon(
    private val confirmPasswordVisible: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // The check is evaluated separately for the image and for the description.
        Icon(
            imageVector =
                if (resetConfirmPasswordVisible(confirmPasswordVisible)) {
                    // A true check pairs the open eye with "Hide password"; false pairs
                    // VisibilityOff with "Show password".
                    Icons.Default.Visibility
                } else {
                    Icons.Default.VisibilityOff
                },
            contentDescription =
                if (resetConfirmPasswordVisible(confirmPasswordVisible)) {
                    "Hide password"
                } else {
                    "Show password"
                },
        )
    }
}
