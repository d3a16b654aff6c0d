/*
 * Captures the arguments of a user text field so that it can be run again later through
 * restartUserTextField. Its invoke takes a two-argument (Composer?, Int?) function shape. The
 * composer and a changed value arrive at call time, while every field argument and the changed
 * flags stay fixed at construction.
 */
package com.elberio.gtoolpro

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation

/**
 * changedFlags is the flags value stored when the instance was built. changed arrives with each
 * invocation, and both are passed on to restartUserTextField.
 */
class UserTextFieldRestart(
    private val modifier: Modifier,
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val label: @Composable () -> Unit,
    private val enabled: Boolean,
    private val singleLine: Boolean,
    private val placeholder: String,
    private val keyboardOptions: KeyboardOptions,
    private val keyboardActions: KeyboardActions,
    private val leadingIcon: @Composable () -> Unit,
    private val trailingIcon: @Composable () -> Unit,
    private val visualTransformation: VisualTransformation,
    private val maxLines: Int,
    private val minLines: Int,
    private val changedFlags: Int,
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int?,
    ) {
        // The nullable composer and changed are forwarded as they are, and any null handling is
        // left to restartUserTextField.
        restartUserTextField(
            modifier = modifier,
            value = value,
            onValueChange = onValueChange,
            label = label,
            enabled = enabled,
            singleLine = singleLine,
            placeholder = placeholder,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            visualTransformation = visualTransformation,
            maxLines = maxLines,
            minLines = minLines,
            changedFlags = changedFlags,
            composer = composer,
            changed = changed,
        )
    }
}
