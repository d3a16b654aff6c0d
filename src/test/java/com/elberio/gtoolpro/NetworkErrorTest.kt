package com.elberio.gtoolpro

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NetworkErrorTest : ComposeTest() {
    private var server: StubServer? = null

    @Before
    fun setUp() {
        SettingsManager.saveLastMessage("99")
        storeLogin("token-demo-1", "1")
    }

    @After
    fun tearDown() {
        server?.stop()
    }

    @Test
    fun noServerShowsTheErrorScreenAndRetryReopensTheStart() {
        System.setProperty("gtool.server", "https://localhost:9") // nothing listens there
        val error = launch(MainActivity::class.java).use {
            var started: Intent? = null
            Ui.waitFor(what = "NetworkError") { nextStarted()?.also { started = it } != null }
            started!!
        }
        launch(NetworkError::class.java, error).use {
            assertTrue(Ui.texts().toString(), Ui.shows("Connection Lost"))
            Ui.click("Retry")
            Ui.waitFor(what = "offline check") { !Ui.shows("Checking network...") }
            assertEquals(null, nextStarted())
            server = startStubServer()
            Ui.click("Retry")
            Ui.waitFor(what = "MainActivity") { nextStarted()?.component?.className == MainActivity::class.java.name }
            assertTrue(it.get().isFinishing)
        }
    }

    @Test
    fun aListErrorShowsItsTitleAndDescription() {
        server = startStubServer().apply { maintenanceMessage = "Server under maintenance." }
        val error = launch(MainActivity::class.java).use {
            var started: Intent? = null
            Ui.waitFor(what = "NetworkError") { nextStarted()?.also { started = it } != null }
            started!!
        }
        launch(NetworkError::class.java, error).use {
            assertTrue(Ui.texts().toString(), Ui.shows("Something Went Wrong!"))
            assertTrue(Ui.shows("Error:  Server under maintenance."))
        }
    }

    @Test
    fun retryReopensTheCallersScreen() {
        server = startStubServer()
        val app = RuntimeEnvironment.getApplication()
        fun retry(caller: String): Intent {
            val intent = Intent(app, NetworkError::class.java).putExtra("caller_name", caller)
            return launch(NetworkError::class.java, intent).use {
                Ui.click("Retry")
                var started: Intent? = null
                Ui.waitFor(what = "retry of $caller") { nextStarted()?.also { started = it } != null }
                started!!
            }
        }
        val toS2S = retry("Hero@S2SPanel")
        assertEquals(Home::class.java.name, toS2S.component!!.className)
        assertEquals("S2S", toS2S.getStringExtra("toWhat"))
        assertEquals(Other::class.java.name, retry("Other").component!!.className)
    }
}
