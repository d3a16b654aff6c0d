/*
 * Tests the NetworkError screen. MainActivity opens it when the server is stopped or when the
 * server answers a list request with an error, and passes its own name as "caller_name". Retry on
 * that screen starts the caller again. Each test relaunches the intent that was started, playing
 * the host's part.
 */
package com.elberio.gtoolpro

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkErrorTest : ServerTest() {
    @Before
    fun setUp() {
        // Counter "99" and a stored login, as in signedInHome, take the start flow straight to the
        // server's lists with no welcome dialog.
        SettingsManager.saveLastMessage("99")
        storeLogin("token-demo-1", "1")
    }

    @Test
    fun noServerShowsTheErrorScreenAndRetryReopensTheStart() {
        // The server is stopped before launch, so the first request fails.
        server.stop()
        val error = launch(MainActivity::class.java).use { waitForStarted(NetworkError::class.java) }
        assertEquals("MainActivity", error.getStringExtra("caller_name"))
        launch(NetworkError::class.java, error).use {
            assertTrue(Ui.texts().toString(), Ui.shows("Connection Lost"))
            Ui.click("Retry")
            Ui.waitFor(what = "offline check") { !Ui.shows("Checking network...") }
            // While the server is still down, Retry starts nothing.
            assertEquals(null, nextStarted())
            server = startStubServer()
            Ui.click("Retry")
            waitForStarted(MainActivity::class.java)
            // Retry finishes the error screen as it reopens MainActivity.
            assertTrue(it.get().isFinishing)
        }
    }

    @Test
    fun aListErrorShowsItsTitleAndDescription() {
        // A maintenance message makes the list answer an error, which the screen shows after
        // "Error: ".
        server.maintenanceMessage = "Server under maintenance."
        val error = launch(MainActivity::class.java).use { waitForStarted(NetworkError::class.java) }
        launch(NetworkError::class.java, error).use {
            assertTrue(Ui.texts().toString(), Ui.shows("Something Went Wrong!"))
            assertTrue(Ui.shows("Error:  Server under maintenance."))
        }
    }

    @Test
    fun retryReopensTheCallersScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Launches NetworkError for the given caller, clicks Retry, checks that the started
        // activity is of the given type and returns that intent.
        fun retry(caller: String, type: Class<*>): Intent {
            val intent = Intent(app, NetworkError::class.java).putExtra("caller_name", caller)
            return launch(NetworkError::class.java, intent).use {
                Ui.click("Retry")
                waitForStarted(type)
            }
        }
        // "Hero@S2SPanel" reopens Home with "toWhat" set to "S2S", and "Other" reopens Other.
        assertEquals("S2S", retry("Hero@S2SPanel", Home::class.java).getStringExtra("toWhat"))
        retry("Other", Other::class.java)
    }
}
