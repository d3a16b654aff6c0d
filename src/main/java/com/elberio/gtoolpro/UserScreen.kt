package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.VisualTransformation
import kotlinx.coroutines.CoroutineScope

@Composable
fun UserScreen(): Unit = TODO()

fun submitUserForm(keyboardController: SoftwareKeyboardController?, scope: CoroutineScope, state: MutableState<Boolean>, secondState: MutableState<String?>, thirdState: MutableState<String?>, fourthState: MutableState<String>, email: String, password: String, context: Context, onResult: (Pair<String?, String?>) -> Unit, fifthState: MutableState<String?>): Unit = TODO()

fun restartUserTextField(modifier: Modifier, value: String, onValueChange: (String) -> Unit, label: @Composable () -> Unit, enabled: Boolean, singleLine: Boolean, placeholder: String, keyboardOptions: KeyboardOptions, keyboardActions: KeyboardActions, leadingIcon: @Composable () -> Unit, trailingIcon: @Composable () -> Unit, visualTransformation: VisualTransformation, maxLines: Int, minLines: Int, changedFlags: Int, composer: Composer?, changed: Int?): Unit = TODO()

fun loginPasswordVisible(state: MutableState<Boolean>): Boolean = TODO()
fun signupPasswordVisible(state: MutableState<Boolean>): Boolean = TODO()
fun signupRepasswordVisible(state: MutableState<Boolean>): Boolean = TODO()
fun resetPasswordVisible(state: MutableState<Boolean>): Boolean = TODO()
fun resetConfirmPasswordVisible(state: MutableState<Boolean>): Boolean = TODO()
