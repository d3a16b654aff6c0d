/*
 * Bundles everything submitUserForm needs into an object that can be passed wherever a () -> Unit
 * is expected, such as a button click or keyboard action.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * email and password are plain strings fixed at construction, so each call submits the values
 * captured then. The MutableState fields stay shared with the caller, so anything submitUserForm
 * writes to them is visible there.
 */
class UserSubmitAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val emailError: MutableState<String?>,
    private val passwordError: MutableState<String?>,
    private val form: MutableState<String>,
    private val email: String,
    private val password: String,
    private val context: Context,
    private val onResult: (Pair<String?, String?>) -> Unit,
    private val confirmPasswordError: MutableState<String?>,
) : Function0<Unit> {
    /**
     * Each call forwards every stored field unchanged to submitUserForm, so repeated calls repeat
     * the same submission.
     */
    override fun invoke() {
        submitUserForm(
            keyboardController = keyboardController,
            scope = scope,
            loading = loading,
            emailError = emailError,
            passwordError = passwordError,
            form = form,
            email = email,
            password = password,
            context = context,
            onResult = onResult,
            confirmPasswordError = confirmPasswordError,
        )
    }
}
