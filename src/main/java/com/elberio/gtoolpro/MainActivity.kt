/*
 * Sets the app's Compose content under a theme whose primary color follows ThemeManager, and shows
 * a welcome dialog built from a JSONObject message. WelcomeMessageDialog reads the message fields
 * with defaults and fills placeholders with version and user values. When the message asks for an
 * image, the dialog waits for welcomeMessageEffect to load it into the shared welcomeImage state,
 * which textContent then draws. The action button runs takeAction, which opens a link through
 * openAppWithLink, checks the Play Store listing over OkHttp, or finishes the activity.
 * pickRandomFromCategory picks one host from a weighted JSON category.
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import kotlin.random.Random

class MainActivity : ComponentActivity() {

    /**
     * Returns the version code when isCode is true, else the version name. API 28 and later read
     * longVersionCode, which replaces the deprecated int versionCode. A missing package gives the
     * text "Version not found", which then appears as-is in the welcome message placeholders.
     */
    fun getAppVersion(isCode: Boolean): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (isCode) {
                    packageInfo.longVersionCode.toString()
                } else {
                    packageInfo.versionName!!
                }
            } else {
                if (isCode) {
                    packageInfo.versionCode.toString()
                } else {
                    packageInfo.versionName!!
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "Version not found"
        }
    }

    /**
     * Any package that getPackageInfo can resolve counts as installed; only NameNotFoundException
     * maps to false.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The category value must be a JSON object whose keys are hosts without a scheme and whose
     * values are integer weights, given as numbers or numeric strings. A value that toInt cannot
     * parse throws NumberFormatException.
     */
    fun pickRandomFromCategory(jsonResponse: JSONObject, category: String): String {
        // Access the category object
        val categoryObject = jsonResponse.getJSONObject(category)

        // Convert JSONObject to a Map<String, Int>
        val options = mutableMapOf<String, Int>()
        val keys = categoryObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // getString also returns a JSON number as text, so both 70 and "70" parse to 70 here.
            val value = categoryObject.getString(key).toInt()
            options[key] = value
        }

        // Pick a random URL based on the percentages
        return pickRandomWithPercentage(options)
    }

    private fun pickRandomWithPercentage(options: Map<String, Int>): String { // Yüzdelik hesaplayıcı
        // A single entry returns at once, whatever its weight, even zero.
        if (options.size == 1) {
            return "https://" + options.keys.first()
        }
        val total = options.values.sum()
        // The total must be positive, because nextInt throws IllegalArgumentException for 0, so an
        // empty category or all-zero weights fail here.
        val randomValue = Random.nextInt(total)
        var cumulativeSum = 0
        // Because randomValue is below the positive total and the cumulative sum reaches that
        // total on the last entry, the loop returns before the throw.
        for ((url, percentage) in options) {
            cumulativeSum += percentage
            if (randomValue < cumulativeSum) {
                return "https://$url"
            }
        }
        throw IllegalStateException("Should not reach here")
    }

    /**
     * The ad view model and ThemeManager are set up before setContent, whose first composition
     * already collects ThemeManager.currentColor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // --- Reklam sistemini başlat ---
        AdMobManager.adViewModel = ViewModelProvider(this).get(AdViewModel::class.java)

        // --- ThemeManager'ı başlat ---
        ThemeManager.initialize(applicationContext)

        setContent {
            // --- Tema rengini sürekli gözlemle ---
            val themeColor by ThemeManager.currentColor.collectAsState()

            // --- MaterialTheme için color scheme ---
            val colorScheme = lightColorScheme(
                primary = themeColor,
                background = Color.White
            )

            // --- Sistem çubukları rengini uygula ---
            val systemUiController = rememberSystemUiController()
            // SideEffect runs after every successful recomposition, so a new themeColor recolors
            // the status bar, with light icons. The navigation bar keeps the white background with
            // dark icons.
            SideEffect {
                systemUiController.setStatusBarColor(themeColor, darkIcons = false)
                systemUiController.setNavigationBarColor(colorScheme.background, darkIcons = true)
            }

            // onCreateContent runs inside MaterialTheme, so its Material components pick up the
            // themed primary color.
            MaterialTheme(colorScheme = colorScheme) {
                onCreateContent(this)
            }
        }

    }

    /**
     * A null or empty message calls onDismiss and composes nothing. Otherwise, missing fields fall
     * back to defaults: cancelable and image_url default to 1, meaning true, and absent package,
     * action and fallback_url become the text "null". For example,
     * {"type":"Update","package":"x.y"} gives button text "Update", shows an image, and has no
     * fallback link.
     */
    @Composable
    fun WelcomeMessageDialog(welcomeMessage: JSONObject?, onDismiss: () -> Unit) {
        val context = LocalContext.current
        // The cast requires that LocalContext holds a ComponentActivity; takeAction needs it for
        // finish.
        val activity = context as ComponentActivity

        val scope = rememberCoroutineScope()
        var errorMessage by remember { mutableStateOf<String?>(null) }
        var showProgress by remember { mutableStateOf(false) }
        var imageLoaded by remember { mutableStateOf(false) }

        val ID: String
        val Cancelable: Boolean
        val Title: String
        var Message: String
        val ImageUrl: Boolean
        val Type: String
        val Action: String
        val PackageName: String
        val FallbackUrl: String
        val ButtonText: String

        // If JSON is null or empty, dismiss the dialog
        if (welcomeMessage == null || welcomeMessage.length() == 0) {
            onDismiss()
            return
        } else {
            // Placeholder replacement below ignores case, so "@username" is replaced as well as
            // "@USERNAME".
            ID = welcomeMessage.optString("id", "0")
            Cancelable = welcomeMessage.optInt("cancelable", 1) == 1
            Title = welcomeMessage.optString("title", "Welcome")
            Message = welcomeMessage.optString("message", "Hello, welcome!")
            ImageUrl = welcomeMessage.optInt("image_url", 1) == 1
            Type = welcomeMessage.optString("type", "None")
            Action = welcomeMessage.optString("action", "null")
            PackageName = welcomeMessage.optString("package", "null")
            FallbackUrl = welcomeMessage.optString("fallback_url", "null")
            ButtonText = when (Type) {
                "Intent" -> "Go Now"
                "Update" -> "Update"
                "AppExit" -> "Exit"
                else -> "Okay"
            }
        }

        // Get app details
        val appName = "ATA GTool"
        // Both helpers run on every recomposition, because they are plain calls rather than
        // remembered values.
        val appVersionCode = getAppVersion(true)
        val appVersionName = getAppVersion(false)
        val userId = GlobalUserInfo.getKey("userid")
        val username = GlobalUserInfo.getKey("username")

        // Replace placeholders in message
        Message = Message.replace("@USERNAME", username, ignoreCase = true)
            .replace("@USERID", userId, ignoreCase = true)
            .replace("@VERSIONCODE", appVersionCode, ignoreCase = true)
            .replace("@VERSIONNAME", appVersionName, ignoreCase = true)
            .replace("@APPNAME", appName, ignoreCase = true)

        // Checks whether the package has a Play Store listing
        suspend fun isAppOnPlayStore(packageName: String): Boolean = withContext(Dispatchers.IO) {
            val url = "https://play.google.com/store/apps/details?id=$packageName"
            // execute blocks the thread, which is why this body runs on Dispatchers.IO. A new
            // client is built for every check.
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                )
                .build()
            try {
                // Any non-200 status or any exception counts as "not listed", which sends the user
                // to FallbackUrl when the message has one.
                client.newCall(request).execute().use { it.code == 200 }
            } catch (e: Exception) {
                false
            }
        }

        // Runs the action configured for the message type and remembers the shown message
        fun takeAction() {
            // An unknown type matches no branch, so the button only records the ID.
            when (Type) {
                "Intent" -> {
                    // The dialog is dismissed before the link opens, so it does not remain once
                    // the user returns.
                    onDismiss()
                    openAppWithLink(context, PackageName, Action, FallbackUrl)
                }
                "Update" -> {
                    // The update check runs in the composition's scope and does not dismiss the
                    // dialog. A listed package opens the market link in the Play Store app when
                    // that app is installed, and otherwise the fallback link.
                    scope.launch {
                        if (isAppOnPlayStore(PackageName)) {
                            openAppWithLink(context, "com.android.vending", "market://details?id=$PackageName", FallbackUrl)
                        } else if (FallbackUrl != "null") {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(FallbackUrl)))
                        }
                    }
                }
                "None" -> onDismiss()
                "AppExit" -> activity.finish()
            }
            // This runs right after launch returns, so for "Update" the ID is saved before the
            // listing check finishes.
            SettingsManager.saveLastMessage(ID)
        }

        // Image loader logic
        LaunchedEffect(ImageUrl) {
            // LaunchedEffect is keyed on ImageUrl alone, so the load restarts only when that flag
            // changes, not when only Type changes. The three callbacks write this dialog's
            // remembered state.
            welcomeMessageEffect(ImageUrl, context, Type, this@MainActivity, { errorMessage = it }, { showProgress = it }, { imageLoaded = it })
        }

        // Only show dialog when image is loaded or not required
        if (!ImageUrl || imageLoaded) {
            // A non-cancelable message ignores both back presses and outside taps. Only its action
            // button reacts.
            val onDismissRequest = remember(Cancelable, onDismiss) {
                { if (Cancelable) onDismiss() }
            }

            // BackHandler intercepts the back press while this branch is composed, so back follows
            // Cancelable instead of leaving the screen.
            BackHandler(onBack = onDismissRequest)

            val onDismissDialog = remember(Cancelable, onDismiss) {
                { if (Cancelable) onDismiss() }
            }

            AlertDialog(
                onDismissRequest = onDismissDialog,
                confirmButton = {
                    TextButton(onClick = { takeAction() }) {
                        Text(ButtonText)
                    }
                },
                dismissButton = {
                    dismissButtonContent(Cancelable, onDismiss)
                },
                title = {
                    titleContent(Title)
                },
                text = {
                    textContent(Message, ImageUrl, showProgress, errorMessage)
                }
            )
        }
    }
}

/** MainActivity's content: the splash, the start flow and its welcome dialog. */
@Composable
fun onCreateContent(activity: MainActivity) {
    // remember keyed on activity builds the content object once per activity instance and rebuilds
    // it only when a different activity is passed.
    val content = remember(activity) { MainActivityOnCreateContent(activity) }
    content()
}

/** The welcome message's image, loaded by welcomeMessageEffect and shown by textContent. */
private val welcomeImage = mutableStateOf<Drawable?>(null)

/** Where the welcome message of a type keeps its image on the image server. */
fun welcomeImageUrl(type: String) = "${AppData.imageServer}/ATA_GTool/ata_data/welcome/welcome_${type.lowercase()}.webp"

/**
 * Loads the welcome message's image with Coil when the message has one. A failed load still
 * reports loaded, so the dialog shows with the error in place of the image.
 */
suspend fun welcomeMessageEffect(
    needsImage: Boolean,
    context: Context,
    type: String,
    activity: MainActivity,
    onError: (String?) -> Unit,
    onProgress: (Boolean) -> Unit,
    onLoaded: (Boolean) -> Unit
) {
    // When no image is needed, none of the callbacks fire; the dialog shows at once because the
    // caller checks !ImageUrl.
    if (!needsImage) return
    onProgress(true)
    // The type is lowercased into the file name, for example "Update" becomes welcome_update.webp.
    // allowHardware(false) keeps the bitmap in software memory, so textContent can convert it with
    // toBitmap.
    val request = ImageRequest.Builder(context).data(welcomeImageUrl(type)).allowHardware(false).build()
    // execute suspends until Coil finishes, and its result is either a SuccessResult or an
    // ErrorResult, so exactly one branch runs.
    when (val result = Coil.imageLoader(activity).execute(request)) {
        is SuccessResult -> {
            welcomeImage.value = result.drawable
            onError(null)
        }
        is ErrorResult -> onError(result.throwable.message ?: "Image failed to load")
    }
    // These calls run after both outcomes, so an error still ends the progress state and lets the
    // dialog appear.
    onProgress(false)
    onLoaded(true)
}

@Composable
fun dismissButtonContent(cancelable: Boolean, onDismiss: () -> Unit) {
    // A message that is not cancelable offers no way out but its action button.
    if (cancelable) {
        TextButton(onClick = onDismiss) {
            Text("Close")
        }
    }
}

@Composable
fun titleContent(title: String) {
    Text(text = title, fontWeight = FontWeight.Bold)
}

/**
 * The image area shows at most one thing, in priority order: progress, then the error text, then
 * the image. If none applies, only the spacer and the message show.
 */
@Composable
fun textContent(message: String, hasImage: Boolean, showProgress: Boolean, error: String?) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        if (hasImage) {
            // This reads the file-level state that welcomeMessageEffect writes, so an image from
            // an earlier load stays here until a later load succeeds.
            val image = welcomeImage.value
            when {
                showProgress -> CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                error != null -> Text(text = error, color = Color.Red, fontSize = 12.sp)
                // The image fills the width but is capped at 200dp tall; ContentScale.Fit keeps
                // its aspect ratio within those bounds.
                image != null -> Image(
                    bitmap = image.toBitmap().asImageBitmap(),
                    contentDescription = "Welcome image",
                    modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp),
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
        Text(text = message)
    }
}

/**
 * Opens link in the app of packageName when it is installed, else fallbackUrl in whatever app
 * handles it. A welcome message without a fallback link gives "null": then nothing opens.
 */
fun openAppWithLink(context: Context, packageName: String, link: String, fallbackUrl: String) {
    // This uses the same getPackageInfo check as isPackageInstalled.
    val installed = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
    // A missing app with no fallback link returns here without starting anything.
    if (!installed && fallbackUrl == "null") return
    // setPackage sends the link only to that app, so no chooser offers other handlers.
    val intent = if (installed) {
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(packageName)
    } else {
        Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
    }
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, otherwise
    // Android throws an exception.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
