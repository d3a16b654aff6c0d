package com.elberio.gtoolpro

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {
    @Before
    fun setUp() {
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
        assertEquals("1", SettingsManager.lastWMessage.value)
        assertEquals("demo", GlobalUserInfo.getKey("username"))
        assertTrue(AppData.other_items.length() > 0)
        assertTrue(AppData.hero_list.length() > 0)
        assertTrue(AppData.home_items.length() > 0)
    }

    @Test
    fun anIntentMessageShowsItsImageAndOpensItsLinkBeforeTheStartGoesOn() {
        storeLogin("token-demo-1", "1")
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
        assertEquals("2", SettingsManager.lastWMessage.value)
    }

    @Test
    fun noStoredLoginOpensTheSignInScreen() {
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
            assertEquals("Error:  Invalid session.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun pickRandomFromCategoryFollowsTheWeights() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val single = JSONObject("""{"php":{"only:1":"0"}}""")
        assertEquals("https://only:1", activity.pickRandomFromCategory(single, "php"))
        val weighted = JSONObject("""{"zip":{"a:1":0,"b:2":"5"}}""")
        repeat(20) { assertEquals("https://b:2", activity.pickRandomFromCategory(weighted, "zip")) }
    }
}
