package com.elberio.gtoolpro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.json.JSONObject

class MainActivityOnCreateContent(
    private val activity: MainActivity,
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        // Disable back press handling
        BackHandler(enabled = false) {
            // Do nothing
        }
        val context = LocalContext.current
        // This starts as true so the indicator is visible from the first frame, before the effect
        // has run.
        val isLoading = remember { mutableStateOf(true) }
        val loadingMessage = remember { mutableStateOf("") }
        val showWelcome = remember { mutableStateOf(false) }
        val welcomeMessage = remember { mutableStateOf(JSONObject()) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            if (isLoading.value) {
                // Show a minimal loading indicator UI
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(15.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 5.dp
                    )
                    Text(
                        text = "Loading .... ${loadingMessage.value}",
                        color = Color.Black,
                        fontSize = 10.sp,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

            }
            // Col - Logo
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Logo
                Image(
                    painter = painterResource(id = R.drawable.ata_logo),
                    contentDescription = "Sample Image",
                    modifier = Modifier.size(130.dp),
                    contentScale = ContentScale.Fit
                )
                // App name
                Text(
                    text = stringResource(R.string.app_name),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.titleSmall,
                )
                // app version + code
                Text(
                    text = "v" + activity.getAppVersion(false)+"("+activity.getAppVersion(true)+")",
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 10.sp,
                    style = MaterialTheme.typography.labelSmall,
                )

            }
            // The dialog is the last child of the Box, so it draws above the logo and the loading
            // column. Its dismiss callback clears the flag, which removes it from composition.
            if(showWelcome.value){
                // call WelcomeMessageDialog
                activity.WelcomeMessageDialog(welcomeMessage.value){ showWelcome.value = false }
            }
        }

        // Launched effect
        LaunchedEffect(Unit) {
            // here Start+Check Version
            val bootstrap = activity.bootstrapCheckVersion(context)
            // check if it was already shown
            val shown = activity.getprefs(context,editor = "",prefsKey = "welcome_message_shown",preftype = "1") as String?

            if(bootstrap != null){
                // Any bootstrap value that compares above the version code ends the effect here.
                // No welcome message is checked, setActivityReady is never called and isLoading
                // stays true, so the loading indicator remains on screen.
                if (bootstrap.compareTo(activity.getAppVersion(true)) > 0) {
                    // Notification to Upgrade the app
                    activity.showToast(context, "Upgrade is available..\nPlease Upgrade from Bootstrap link")
                    return@LaunchedEffect
                }else{
                    //check if the welcome message not been shown yet..
                    if(shown ==null){
                        // get message from bootstrap
                        val welcomeJson = activity.getWelcomeMessage(bootstrap)
                        // This is stored before the expiry check, so the expired branch below has
                        // to overwrite it.
                        welcomeMessage.value = welcomeJson
                        val expireDate = welcomeJson.optString("expireDate", "")
                        val expireMessage = welcomeJson.optString("expireMessage", "")
                        val message = welcomeJson.optString("message", "")
                        // The key is read as "tittle", so the welcome JSON must use this exact
                        // spelling.
                        val tittle = welcomeJson.optString("tittle", "")

                        // expireDate must be in ddMMyyyy form: two-digit day, two-digit month and
                        // four-digit year with no separators. An empty value means the message
                        // never expires.
                        if(expireDate.isNotEmpty()&& activity.isOlderThanToday(expireDate,"ddMMyyyy")){
                            // expired: drop the message
                            welcomeMessage.value = activity.JSONTryParse("")?: JSONObject()
                        }else{
                            if(tittle.isNotEmpty() && message.isNotEmpty()) {
                                showWelcome.value = true
                                // The preference is written only when the dialog is actually
                                // shown. An expired or incomplete message is fetched and checked
                                // again on the next launch.
                                activity.setprefs(context, true, "welcome_message_shown")
                            }
                        }
                        isLoading.value=false
                        // This early return skips setActivityReady and the 3000 ms minimum wait,
                        // so on this path the loading UI is hidden at once.
                        return@LaunchedEffect
                    }

                }
            }

            // set activity ready
            activity.setActivityReady()
            // minimum waiting time before hiding the loading UI
           delay(3000)
            // stop loading the UI
            isLoading.value = false
        }
    }
}
