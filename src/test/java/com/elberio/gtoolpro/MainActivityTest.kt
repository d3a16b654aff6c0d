/*
 * Tests the start flow of MainActivity against this test's stub server. A stored token leads to
 * the welcome dialog and then Home, while an empty login or a session the server rejects leads to
 * UserActivity. Each test stores a login with storeLogin, launches the activity, drives the dialog
 * through Ui and waits for the activity the app starts next. The counter saved by saveLastMessage
 * selects the welcome message ("0", "1" and "2" give three different dialogs), and after the
 * dialog closes the counter has moved up by one. The last test calls pickRandomFromCategory
 * directly, with no UI.
 */
package com.elberio.gtoolpro

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {
    @Before
    fun setUp() {
        // Each test starts from counter "0", which gives the plain greeting, unless the test saves
        // another value.
        SettingsManager.saveLastMessage("0")
    }

    @Test
    fun storedLoginShowsWelcomeThenOpensHomeWithTheLists() {
        storeLogin("token-demo-1", "1")
        launch(MainActivity::class.java).use {
            Ui.waitFor(what = "welcome message") { Ui.shows("Hello demo (1)") }
            assertTrue(Ui.texts().toString(), Ui.shows("ATA GTool"))
            Ui.click("Okay")
            waitForStarted(Home::class.java)
        }
        // Closing the dialog moved the counter from "0" to "1", and the start flow filled the user
        // info and all three lists from the server's answers.
        assertEquals("1", SettingsManager.lastWMessage.value)
        assertEquals("demo", GlobalUserInfo.getKey("username"))
        assertTrue(AppData.other_items.length() > 0)
        assertTrue(AppData.hero_list.length() > 0)
        assertTrue(AppData.home_items.length() > 0)
    }

    @Test
    fun anIntentMessageShowsItsImageAndOpensItsLinkBeforeTheStartGoesOn() {
        storeLogin("token-demo-1", "1")
        // Counter "1" selects the message that has an image and a link and cannot be cancelled.
        SettingsManager.saveLastMessage("1")
        launch(MainActivity::class.java).use {
            Ui.waitFor(what = "welcome message") { Ui.shows("What's new") }
            assertTrue(Ui.nodes().any { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Welcome image") == true })
            assertFalse("not cancelable: no Close", Ui.shows("Close"))
            Ui.click("Go Now")
            // The package is not installed, so the fallback URL opens.
            val view = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://news.example.org/latest", view.dataString)
            waitForStarted(Home::class.java)
        }
        // The counter is one past the message that was just handled.
        assertEquals("2", SettingsManager.lastWMessage.value)
    }

    @Test
    fun anUpdateMessageWithoutAFallbackLinkOpensNothingWhenTheStoreCheckFails() {
        storeLogin("token-demo-1", "1")
        SettingsManager.saveLastMessage("2")
        // The store check goes to a closed port on this machine, as when there is no network.
        val direct = ProxySelector.getDefault()
        val checked = AtomicBoolean()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.host != "play.google.com") direct.select(uri)
                else listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9))).also { checked.set(true) }
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
        try {
            launch(MainActivity::class.java).use {
                Ui.waitFor(what = "welcome message") { Ui.shows("Update available") }
                Ui.click("Update")
                Ui.waitFor(what = "store check") { checked.get() }
                // Twenty rounds of 20 ms sleep plus 50 ms of looper time give the failed check
                // time to finish, so a link opened by mistake would show up in nextStarted.
                repeat(20) { Thread.sleep(20); Ui.idle(50) }
                assertNull("no link to open", nextStarted())
                Ui.click("Close")
                waitForStarted(Home::class.java)
            }
        } finally {
            // The default ProxySelector is JVM-wide, so it is put back even when an assertion
            // fails, or later tests would lose the store host.
            ProxySelector.setDefault(direct)
        }
        assertEquals("3", SettingsManager.lastWMessage.value)
    }

    @Test
    fun noStoredLoginOpensTheSignInScreen() {
        // Empty strings sign out, so the start flow has no token to check.
        storeLogin("", "")
        launch(MainActivity::class.java).use {
            waitForStarted(UserActivity::class.java)
        }
    }

    @Test
    fun anUnknownSessionGoesBackToSignInWithTheServersMessage() {
        storeLogin("token-unknown", "1")
        launch(MainActivity::class.java).use {
            waitForStarted(UserActivity::class.java)
            // The server's message follows the "Error: " prefix, with the two spaces exactly as
            // shown.
            assertEquals("Error:  Invalid session.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun pickRandomFromCategoryFollowsTheWeights() {
        // The activity is built but not set up, because only the method is called.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val single = JSONObject("""{"php":{"only:1":"0"}}""")
        assertEquals("https://only:1", activity.pickRandomFromCategory(single, "php"))
        val weighted = JSONObject("""{"zip":{"a:1":0,"b:2":"5"}}""")
        // The weights 0 and "5", as a number and as a string, must never pick the zero-weight
        // "a:1" in 20 draws.
        repeat(20) { assertEquals("https://b:2", activity.pickRandomFromCategory(weighted, "zip")) }
    }
}
