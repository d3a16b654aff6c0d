/*
 * Shows an offline error screen and, when the user taps retry, checks connectivity and sends them
 * back into the app. The activity reads its launch extras and hands them to NetworkErrorPanel,
 * which owns a loading flag shared by the button and a full-screen progress overlay. Tapping the
 * button sets the flag and launches a coroutine that awaits isInternetAvailable, which probes
 * AppData.connectivityUrl on the IO dispatcher. Only when that probe reports HTTP 200 does the
 * panel pick a destination from callerName, start it and finish its own activity; the flag is
 * cleared either way.
 */
package com.elberio.gtoolpro

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiFind
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts NetworkErrorPanel with the caller's extras: caller_name, and title with description or
 * neither; without them the panel keeps its own defaults.
 */
class NetworkError : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.initialize(applicationContext)
        // A missing caller_name becomes an empty string, which matches neither routing check in
        // the panel, so a retry then opens Other.
        val callerName = intent.getStringExtra("caller_name") ?: ""
        val title = intent.getStringExtra("title")
        val description = intent.getStringExtra("description")
        setContent {
            AppTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Both extras must be present for either to be used; if only title is passed,
                    // the panel still shows its default title and message.
                    if (title != null && description != null) NetworkErrorPanel(callerName, title, description)
                    else NetworkErrorPanel(callerName)
                }
            }
        }
    }
}

@Composable
fun NetworkErrorPanel(
    callerName: String = "",
    title: String = "Connection Lost",
    message: String = "Oops! It seems you're offline. Check your connection and try again.",
    buttonText: String = "Retry",
    modifier: Modifier = Modifier
) {
    // Set true on click and reset after every check, online or not, so the overlay never outlives
    // the probe.
    var isLoading by remember { mutableStateOf(false) }
    // The coroutine is tied to the composition and is cancelled if the panel leaves it mid-check.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Precondition: the panel must be composed directly inside a ComponentActivity, otherwise this
    // cast throws; the reference is needed to finish the screen after navigating.
    val activity = (context as ComponentActivity)

    // The Box stacks the progress overlay on top of the whole column rather than laying it out
    // below it.
    Box {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With a height of 400dp and a 2:3 aspect ratio, the image box is about 266.7dp wide.
            Image(
                painter = painterResource(R.drawable.network_error_2),
                contentDescription = "Network Error",
                modifier = Modifier
                    .height(400.dp)
                    .aspectRatio(2f / 3f),
                contentScale = ContentScale.Fit
            )
            Text(
                text = title,
                modifier = Modifier
                    .padding(top = 36.dp, bottom = 8.dp),
                color = Color(0xFF000000),
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                ),
            )

            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 40.dp),
                textAlign = TextAlign.Center,
            )
            FilledTonalButton(
                onClick = {
                    isLoading = true
                    scope.launch {
                        // Suspends here while the probe runs on the IO dispatcher, so the main
                        // thread keeps drawing the overlay.
                        val online = isInternetAvailable()
                        if (online) {
                            // Routing: "MainActivity" goes to MainActivity, "Hero@S2SPanel" goes
                            // to Home with toWhat set to S2S, and any other value, including the
                            // empty default, goes to Other.
                            if(callerName == "MainActivity"){
                                val startIntent = Intent(context, MainActivity::class.java)
                                context.startActivity(startIntent)
                            } else if(callerName == "Hero@S2SPanel"){
                                val startIntent = Intent(context, Home::class.java)
                                startIntent.putExtra("toWhat", "S2S")
                                context.startActivity(startIntent)
                            } else {
                                val startIntent = Intent(context, Other::class.java)
                                context.startActivity(startIntent)
                            }
                            // Finishing after the new activity starts means Back from the
                            // destination does not land on this error screen again.
                            activity.finish()
                        }
                        // When the probe fails, the panel simply stays up with the overlay gone,
                        // so the user can retry.
                        isLoading = false
                    }
                },
                modifier = Modifier.height(46.dp),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor   = MaterialTheme.colorScheme.onPrimary
                ),
            ) {
                Icon(
                    imageVector = Icons.Filled.WifiFind,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(buttonText)
            }
        }
        // Overlay is shown only while a check is running.
        if (isLoading) {
            FullScreenProgressDialog("Checking network...")
        }
    }
}

/**
 * Returns true only for an HTTP 200 from the configured URL; a 204 or a redirect status that is
 * not followed yields false, and any thrown exception yields false.
 */
suspend fun isInternetAvailable(): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            val url = URL(AppData.connectivityUrl)
            val connection = url.openConnection() as HttpURLConnection
            // Only the connection phase is capped at 3000 ms.
            connection.connectTimeout = 3000
            // Reading responseCode afterwards sends the request and waits for the status line
            // before the connection is closed.
            connection.connect()
            (connection.responseCode == HttpURLConnection.HTTP_OK).also { connection.disconnect() }
        } catch (e: Exception) {
            // Failures such as DNS errors or timeouts are logged and then treated as being
            // offline.
            e.printStackTrace()
            false
        }
    }
}

@Preview(showBackground = true)
@Composable
fun NetworkErrorPanelPreview() {
    MaterialTheme {
    }
}
