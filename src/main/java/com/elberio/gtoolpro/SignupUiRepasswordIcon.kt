/*
 * Draws a caller-supplied icon for the signup repeat-password field, whose description follows its
 * own visibility state through signupRepasswordVisible.
 */
package com.elberio.gtoolpro

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

internal class SignupUiRepasswordIcon(
    private val image: ImageVector,
    private val repasswordVisible: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // Only the description tracks the state; the image stays whatever the caller passed.
        Icon(
            imageVector = image,
            contentDescription =
                if (signupRepasswordVisible(repasswordVisible)) {
                    "Hide Password"
                } else {
                    "Show Password"
                },
        )
    }
}
