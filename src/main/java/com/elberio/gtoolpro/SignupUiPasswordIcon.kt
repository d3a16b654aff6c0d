/*
 * Draws a caller-supplied signup password icon whose accessibility description follows the shared
 * visibility state through signupPasswordVisible.
 */
package com.elberio.gtoolpro

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

internal class SignupUiPasswordIcon(
    private val image: ImageVector,
    private val passwordVisible: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // Only the description tracks the state; the image stays whatever the caller passed.
        Icon(
            imageVector = image,
            contentDescription =
                if (signupPasswordVisible(passwordVisible)) {
                    "Hide Password"
                } else {
                    "Show Password"
                },
        )
    }
}
