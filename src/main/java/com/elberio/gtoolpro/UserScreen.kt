/*
 * Shows one of three account forms, checks its fields, posts it to the user endpoint and acts on
 * the answer. UserScreen owns the shared state: the form name, the loading flag and the last
 * (message, error) pair. It passes that state to the form on screen, and each form keeps its own
 * field values and errors in remembered state and builds a submit action from them. A submit
 * clears the old answer and validates first; only a valid form launches a coroutine that posts
 * through postUserForm, which sets loading around the request and reports failures through
 * onResult. A successful sign in or sign up ends in signIn, and a successful reset turns the form
 * back to "login".
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Shown under a required field that is blank (email, username) or empty (passwords), and under an
 * empty repeated password.
 */
private const val FILL_FIELD = "Please fill this field."
private const val PASSWORDS_DIFFER = "Passwords do not match."

/**
 * Sign in, sign up and reset password, one form at a time. The form on screen is named by its
 * server operation ("login", "signup", "resetPassword"); the line under the form shows the last
 * answer (a server error, or the reset's success message).
 */
@Composable
fun UserScreen() {
    AppTheme {
        val form = remember { mutableStateOf("login") }
        val loading = remember { mutableStateOf(false) }
        // The pair is (message, error): the first is shown in the primary color, the second in the
        // error color, and (null, null) shows nothing.
        val result = remember { mutableStateOf<Pair<String?, String?>>(null to null) }
        val scope = rememberCoroutineScope()
        val onResult: (Pair<String?, String?>) -> Unit = { result.value = it }
        // Clearing the result here keeps an answer meant for one form from showing under the next.
        val showForm: (String) -> Unit = {
            form.value = it
            result.value = null to null
        }
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Box {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ata_logo),
                        contentDescription = "Logo",
                        modifier = Modifier.size(96.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = stringResource(R.string.app_name),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = when (form.value) {
                            "signup" -> "Create your account"
                            "resetPassword" -> "Reset your password"
                            else -> "Sign in to your account"
                        },
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // Each branch is its own composable, so leaving a form drops its remembered
                    // fields and errors; coming back to it starts with empty fields.
                    when (form.value) {
                        "signup" -> SignupForm(scope, loading, onResult)
                        "resetPassword" -> ResetPasswordForm(scope, loading, form, onResult)
                        else -> LoginForm(scope, loading, form, onResult)
                    }
                    result.value.first?.let {
                        Text(text = it, color = MaterialTheme.colorScheme.primary)
                    }
                    result.value.second?.let {
                        Text(text = it, color = MaterialTheme.colorScheme.error)
                    }
                    // The links follow !loading.value, so the form cannot be switched while a
                    // request runs.
                    if (form.value == "login") {
                        TextButton(onClick = { showForm("resetPassword") }, enabled = !loading.value) {
                            Text("Forgot password?")
                        }
                        TextButton(onClick = { showForm("signup") }, enabled = !loading.value) {
                            Text("Create an account")
                        }
                    } else {
                        TextButton(onClick = { showForm("login") }, enabled = !loading.value) {
                            Text("Back to sign in")
                        }
                    }
                }
                // The dialog is the Box's later child, so it is drawn over the scrolling column
                // while loading is true.
                if (loading.value) {
                    FullScreenProgressDialog("Please wait...")
                }
            }
        }
    }
}

@Composable
private fun LoginForm(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    form: MutableState<String>,
    onResult: (Pair<String?, String?>) -> Unit,
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val emailError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    // Sign in has no third field: its error stays null.
    val noThirdFieldError = remember { mutableStateOf<String?>(null) }
    val passwordVisible = remember { mutableStateOf(false) }
    // Built again on each recomposition from email.value and password.value, so it holds the text
    // as it was at the last recomposition.
    val submit = UserSubmitAction(
        keyboardController, scope, loading, emailError, passwordError, form,
        email.value, password.value, context, onResult, noThirdFieldError,
    )
    UserField(email, emailError, "Email", "Enter your email", Icons.Filled.Email, !loading.value, KeyboardType.Email)
    // ImeAction.Done with submit makes the keyboard's Done key do the same as the Sign in button.
    PasswordField(
        password, passwordError, "Password", "Enter your password", !loading.value, passwordVisible,
        loginPasswordVisible(passwordVisible), ImeAction.Done, submit,
    ) { LoginUiPasswordIcon(eyeImage(loginPasswordVisible(passwordVisible)), passwordVisible).invoke() }
    Button(onClick = submit, enabled = !loading.value, modifier = Modifier.fillMaxWidth().height(48.dp)) {
        Text("Sign in")
    }
}

@Composable
private fun SignupForm(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    onResult: (Pair<String?, String?>) -> Unit,
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val email = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val repassword = remember { mutableStateOf("") }
    val emailError = remember { mutableStateOf<String?>(null) }
    val usernameError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    val repasswordError = remember { mutableStateOf<String?>(null) }
    val passwordVisible = remember { mutableStateOf(false) }
    val repasswordVisible = remember { mutableStateOf(false) }
    // Unlike the action objects of the other forms, this lambda reads every .value when it is
    // called, so it always sends the current text.
    val submit = {
        submitSignupForm(
            keyboardController, scope, loading, emailError, usernameError, passwordError, repasswordError,
            email.value, username.value, password.value, repassword.value, context, onResult,
        )
    }
    UserField(email, emailError, "Email", "Enter your email", Icons.Filled.Email, !loading.value, KeyboardType.Email)
    UserField(username, usernameError, "Username", "Choose a username", Icons.Filled.Person, !loading.value, KeyboardType.Text)
    // The first password keeps the default ImeAction.Next; only the last field, the repeat,
    // submits on Done.
    PasswordField(
        password, passwordError, "Password", "Choose a password", !loading.value, passwordVisible,
        signupPasswordVisible(passwordVisible),
    ) { SignupUiPasswordIcon(eyeImage(signupPasswordVisible(passwordVisible)), passwordVisible).invoke() }
    PasswordField(
        repassword, repasswordError, "Repeat password", "Enter the password again", !loading.value,
        repasswordVisible, signupRepasswordVisible(repasswordVisible), ImeAction.Done, submit,
    ) { SignupUiRepasswordIcon(eyeImage(signupRepasswordVisible(repasswordVisible)), repasswordVisible).invoke() }
    Button(onClick = submit, enabled = !loading.value, modifier = Modifier.fillMaxWidth().height(48.dp)) {
        Text("Sign up")
    }
}

@Composable
private fun ResetPasswordForm(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    form: MutableState<String>,
    onResult: (Pair<String?, String?>) -> Unit,
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val emailError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    val confirmPasswordError = remember { mutableStateOf<String?>(null) }
    val passwordVisible = remember { mutableStateOf(false) }
    val confirmPasswordVisible = remember { mutableStateOf(false) }
    // The confirmation error is passed in the third-error slot, which sign in fills with an error
    // that stays null.
    val action = UserSubmitAction(
        keyboardController, scope, loading, emailError, passwordError, form,
        email.value, password.value, context, onResult, confirmPasswordError,
    )
    val submit = {
        // The confirmation is this form's own field: it is checked here, and its error stops
        // submitUserForm from sending.
        confirmPasswordError.value = passwordCheck(password.value, confirmPassword.value)
        action()
    }
    UserField(email, emailError, "Email", "Enter your email", Icons.Filled.Email, !loading.value, KeyboardType.Email)
    PasswordField(
        password, passwordError, "New password", "Choose a new password", !loading.value, passwordVisible,
        resetPasswordVisible(passwordVisible),
    ) { ResetPasswordUiPasswordIcon(passwordVisible).invoke() }
    PasswordField(
        confirmPassword, confirmPasswordError, "Confirm password", "Enter the new password again", !loading.value,
        confirmPasswordVisible, resetConfirmPasswordVisible(confirmPasswordVisible), ImeAction.Done, submit,
    ) { ResetPasswordUiConfirmPasswordIcon(confirmPasswordVisible).invoke() }
    Button(onClick = submit, enabled = !loading.value, modifier = Modifier.fillMaxWidth().height(48.dp)) {
        Text("Reset password")
    }
}

/**
 * One field of a form with its error under it. The field itself is the shared text field, run
 * through UserTextFieldRestart with this composition's composer.
 */
@Composable
private fun UserField(
    value: MutableState<String>,
    error: MutableState<String?>,
    label: String,
    placeholder: String,
    icon: ImageVector,
    enabled: Boolean,
    keyboardType: KeyboardType,
    imeAction: ImeAction = ImeAction.Next,
    onDone: () -> Unit = {},
    trailingIcon: @Composable () -> Unit = {},
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // The field is fixed to one line (singleLine, maxLines and minLines all 1); every form field
    // goes through this call.
    UserTextFieldRestart(
        modifier = Modifier.fillMaxWidth(),
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        enabled = enabled,
        singleLine = true,
        placeholder = placeholder,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        leadingIcon = { Icon(imageVector = icon, contentDescription = null) },
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        maxLines = 1,
        minLines = 1,
        changedFlags = 0,
    ).invoke(currentComposer, 0)
    // The error line is drawn only while the error is non-null, inset 16 dp to sit under the
    // field's text.
    error.value?.let {
        Text(
            text = it,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
        )
    }
}

/**
 * A password field of a form: its eye button turns [visible] over, [shown] says whether the
 * password is shown, and [eye] draws the button's icon.
 */
@Composable
private fun PasswordField(
    value: MutableState<String>,
    error: MutableState<String?>,
    label: String,
    placeholder: String,
    enabled: Boolean,
    visible: MutableState<Boolean>,
    shown: Boolean,
    imeAction: ImeAction = ImeAction.Next,
    onDone: () -> Unit = {},
    eye: @Composable () -> Unit,
) {
    // The mask follows [shown], not visible.value: with shown false, passwordTransformation gives
    // PasswordVisualTransformation and the text is drawn as dots.
    UserField(
        value, error, label, placeholder, Icons.Filled.Lock, enabled, KeyboardType.Password, imeAction, onDone,
        trailingIcon = { IconButton(onClick = { visible.value = !visible.value }) { eye() } },
        visualTransformation = passwordTransformation(shown),
    )
}

/** The one text field composable of the three forms. */
@Composable
private fun UserTextField(
    modifier: Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    enabled: Boolean,
    singleLine: Boolean,
    placeholder: String,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: @Composable () -> Unit,
    visualTransformation: VisualTransformation,
    maxLines: Int,
    minLines: Int,
) {
    // The placeholder arrives as a plain string and is wrapped in Text here; every other parameter
    // is passed straight through.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        label = label,
        placeholder = { Text(placeholder) },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
    )
}

/**
 * Runs UserTextField with the given composer, as the compiled form of a composable call does: the
 * stored changedFlags and the per-call changed value are both kept, and the lowest bit (1) makes
 * the body run rather than skip.
 */
fun restartUserTextField(
    modifier: Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    enabled: Boolean,
    singleLine: Boolean,
    placeholder: String,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: @Composable () -> Unit,
    visualTransformation: VisualTransformation,
    maxLines: Int,
    minLines: Int,
    changedFlags: Int,
    composer: Composer?,
    changed: Int?
) {
    // The lambda captures every argument, so calling it needs only the composer and the changed
    // bits.
    val field: @Composable () -> Unit = {
        UserTextField(
            modifier, value, onValueChange, label, enabled, singleLine, placeholder, keyboardOptions,
            keyboardActions, leadingIcon, trailingIcon, visualTransformation, maxLines, minLines,
        )
    }
    // requireNotNull throws IllegalArgumentException for a null composer. Example: changedFlags 0
    // and changed null give 0 or 0 or 1 = 1.
    @Suppress("UNCHECKED_CAST")
    (field as (Composer, Int) -> Unit)(requireNotNull(composer), changedFlags or (changed ?: 0) or 1)
}

/**
 * Submits the sign-in form (form "login") or the reset-password form (form "resetPassword");
 * sign up, which also sends a username, goes through submitSignupForm.
 * - loading: true while the request runs.
 * - emailError, passwordError: the errors shown under the email and the password field.
 * - form: the form on screen, named by the operation it sends; a reset that succeeds turns it back
 *   to "login".
 * - confirmPasswordError: the error under the reset's confirmation field, which the screen checks
 *   before this runs; while it is set nothing is sent. Sign in has no such field.
 * - onResult: gets (message, error) to show: (null, null) when a submission starts, the reset's
 *   success message, or the server's error ("Network connection error." when no answer came).
 * A sign in that succeeds stores the token and user id and starts MainActivity again.
 */
fun submitUserForm(
    keyboardController: SoftwareKeyboardController?,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    emailError: MutableState<String?>,
    passwordError: MutableState<String?>,
    form: MutableState<String>,
    email: String,
    password: String,
    context: Context,
    onResult: (Pair<String?, String?>) -> Unit,
    confirmPasswordError: MutableState<String?>
) {
    // The keyboard is hidden and the old answer cleared even when validation then stops the
    // submission.
    keyboardController?.hide()
    onResult(null to null)
    // The email only needs non-whitespace text, but the password must merely be non-empty: "  "
    // fails as an email and passes as a password.
    emailError.value = if (email.isBlank()) FILL_FIELD else null
    passwordError.value = if (password.isEmpty()) FILL_FIELD else null
    // All field errors are set before this check, so every empty field shows its error at once
    // instead of one per try.
    if (emailError.value != null || passwordError.value != null || confirmPasswordError.value != null) return
    // The operation is read before the coroutine starts, so the request uses the form that was on
    // screen when the user submitted.
    val operation = form.value
    scope.launch {
        // A null answer means postUserForm has already reported the failure, so the coroutine
        // simply ends.
        val data = postUserForm(
            mapOf("operation" to operation, "email" to email.trim(), "password" to password),
            loading,
            onResult,
        ) ?: return@launch
        // The form is set directly rather than through showForm, so the result is not cleared and
        // the message appears under the sign-in form.
        if (operation == "resetPassword") {
            form.value = "login"
            onResult(data.optString("message") to null)
        } else {
            // The data field is read as text and parsed again, so it may hold the user object
            // itself or a JSON string of it.
            signIn(context, JSONObject(data.optString("data")))
        }
    }
}

/** Sign up: like submitUserForm, with the username and the repeated password checked too. */
private fun submitSignupForm(
    keyboardController: SoftwareKeyboardController?,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    emailError: MutableState<String?>,
    usernameError: MutableState<String?>,
    passwordError: MutableState<String?>,
    repasswordError: MutableState<String?>,
    email: String,
    username: String,
    password: String,
    repassword: String,
    context: Context,
    onResult: (Pair<String?, String?>) -> Unit,
) {
    keyboardController?.hide()
    onResult(null to null)
    emailError.value = if (email.isBlank()) FILL_FIELD else null
    usernameError.value = if (username.isBlank()) FILL_FIELD else null
    passwordError.value = if (password.isEmpty()) FILL_FIELD else null
    // The repeat is checked against the password as typed; a repeat of "" gives FILL_FIELD even
    // when the password is also empty.
    repasswordError.value = passwordCheck(password, repassword)
    // All four errors are set before any() runs, and any non-null one stops the request.
    if (listOf(emailError, usernameError, passwordError, repasswordError).any { it.value != null }) return
    scope.launch {
        // Email and username are trimmed before sending; the password is sent exactly as typed.
        val data = postUserForm(
            mapOf("operation" to "signup", "email" to email.trim(), "username" to username.trim(), "password" to password),
            loading,
            onResult,
        ) ?: return@launch
        signIn(context, JSONObject(data.optString("data")))
    }
}

/** The error of a repeated password field, or null when it matches. */
private fun passwordCheck(password: String, repeated: String): String? = when {
    // The empty check comes first: ("a", "") gives FILL_FIELD, ("a", "b") gives PASSWORDS_DIFFER
    // and ("a", "a") gives null.
    repeated.isEmpty() -> FILL_FIELD
    repeated != password -> PASSWORDS_DIFFER
    else -> null
}

/**
 * Posts one form to users.php with the loading state set meanwhile. Gives the answer when its
 * status is success; otherwise shows the error through onResult and gives null.
 */
private suspend fun postUserForm(
    params: Map<String, String>,
    loading: MutableState<Boolean>,
    onResult: (Pair<String?, String?>) -> Unit,
): JSONObject? {
    // Loading goes on before the request and off right after it, before the answer is checked, so
    // it is cleared for every answer, failed or not.
    loading.value = true
    val response = NetworkRequest().sendPostRequest(AppData.user_php, params)
    loading.value = false
    // A null response stands for no answer at all, as distinct from an answer that reports an
    // error.
    if (response == null) {
        onResult(null to "Network connection error.")
        return null
    }
    val json = JSONObject(response)
    // Any status other than exactly "success", a missing one included, counts as failure and shows
    // the answer's message.
    if (json.optString("status") != "success") {
        onResult(null to json.optString("message"))
        return null
    }
    return json
}

/** Stores the signed-in user and starts MainActivity again, whose start flow signs in with it. */
private suspend fun signIn(context: Context, data: JSONObject) {
    // Both values are saved before the activity starts, so the new MainActivity can read them.
    DataStoreManager.saveUserData(context, DataStoreManager.AUTH_TOKEN, data.optString("auth_token"))
    DataStoreManager.saveUserData(context, DataStoreManager.USERID, data.optString("userid"))
    // The current activity is finished only when the context is an Activity; any other context
    // just starts MainActivity.
    context.startActivity(Intent(context, MainActivity::class.java))
    (context as? Activity)?.finish()
}

/** The open eye while the password is shown, the crossed eye while it is hidden. */
private fun eyeImage(visible: Boolean): ImageVector =
    if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff

/**
 * Visible gives VisualTransformation.None, plain text; hidden gives a new
 * PasswordVisualTransformation, dots.
 */
private fun passwordTransformation(visible: Boolean): VisualTransformation =
    if (visible) VisualTransformation.None else PasswordVisualTransformation()

/**
 * Each of these five returns the state's current value; reading it during composition makes the
 * caller recompose when the eye toggles it.
 */
fun loginPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
fun signupPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
fun signupRepasswordVisible(state: MutableState<Boolean>): Boolean = state.value
fun resetPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
fun resetConfirmPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
