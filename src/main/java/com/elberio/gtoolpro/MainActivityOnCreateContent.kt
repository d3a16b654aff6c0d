/*
 * Shows the app's startup screen and hands the whole start flow to the activity. Compose state
 * holders are created here and passed by reference to activity.mainActivityStartup, which runs
 * once in a LaunchedEffect and can flip them. Changing isLoading hides the bottom spinner, and
 * changing showWelcome shows the activity's welcome dialog with welcomeMessage. The logo, app name
 * and version stay visible throughout.
 */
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
import org.json.JSONObject

/**
 * Implements the composable function type, so an instance can be passed wherever composable
 * content is expected and invoked like a lambda.
 */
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
        // These holders are remembered across recompositions but not saved, so a configuration
        // change that recreates the composition resets them to these initial values.
        val isLoading = remember { mutableStateOf(true) }
        val loadingMessage = remember { mutableStateOf("") }
        val showWelcome = remember { mutableStateOf(false) }
        // Starts as an empty object rather than null; the startup flow can replace it before the
        // dialog reads it.
        val welcomeMessage = remember { mutableStateOf<JSONObject?>(JSONObject()) }
        // Box children are stacked in declaration order, so the logo column is drawn over the
        // loading column, and the dialog call comes last.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the startup flow turns this off; until then the spinner stays aligned to the
            // bottom edge, below the centred logo.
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
                    // loadingMessage is never written in this composable, so any change to it must
                    // come from code holding the same state object.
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
            // The dismiss callback clears the flag, which removes the dialog on the next
            // recomposition and lets the waiting startup loop continue.
            if(showWelcome.value){
                // call WelcomeMessageDialog
                activity.WelcomeMessageDialog(welcomeMessage.value){ showWelcome.value = false }
            }
        }

        // Launched effect: the whole start flow runs here, and its welcome loop waits on the
        // dialog above.
        LaunchedEffect(Unit) {
            // Keyed on Unit, the effect starts once when this content enters composition and is
            // cancelled if it leaves, which would stop the startup flow partway.
            activity.mainActivityStartup(context, isLoading, showWelcome, welcomeMessage)
        }
    }
}
