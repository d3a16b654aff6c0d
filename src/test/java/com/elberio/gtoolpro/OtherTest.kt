/*
 * Tests Home's Other tab and the Other screen on a tall screen. An active item opens Other with
 * its entries, and items that are not active only show a toast. When nothing is in memory, Other
 * loads the entries for its kept title itself, or opens NetworkError when the server is down.
 */
package com.elberio.gtoolpro

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class OtherTest : ServerTest() {
    @Test
    fun anActiveItemOpensOtherWithItsEntries() {
        // signedInHome fills the lists from the server before Home opens.
        launch(Home::class.java, signedInHome()).use {
            Ui.click("Other")
            // The active item's card shows only its image: the first clickable node without text.
            Ui.nodes().first { Ui.textOf(it).isEmpty() && it.config.getOrNull(SemanticsActions.OnClick) != null }
                .config[SemanticsActions.OnClick].action!!.invoke()
            waitForStarted(Other::class.java)
        }
        // The clicked item's title is kept in AppData.other_title for the Other screen.
        assertEquals("SAVAGE", AppData.other_title)
        launch(Other::class.java).use {
            // The texts appear in order: the title, then the four entries.
            assertEquals(listOf("SAVAGE", "Bastion Savage", "Nyx Savage", "Pyra Savage", "Hawke Savage"), Ui.texts())
            Ui.click("Pyra Savage")
            assertEquals(OTApplyAct::class.java.name, nextStarted()!!.component!!.className)
            // Clicking an entry fills OTApplyData.params with the entry's name and the title.
            assertEquals(listOf("Pyra Savage", "SAVAGE"), listOf(OTApplyData.params.name, OTApplyData.params.title))
        }
    }

    @Test
    fun itemsNotActiveOnlyShowAToast() {
        AdMobManager.adViewModel = AdViewModel(RuntimeEnvironment.getApplication())
        // Status "maintain" shows "Maintaining" and status "other" shows "Coming Soon". The titles
        // appear in the toasts as "Epic" and "Legend".
        AppData.other_items = JSONArray("""[{"title":"EPIC","status":"maintain"},{"title":"LEGEND","status":"other"}]""")
        launch(Home::class.java).use {
            Ui.click("Other")
            Ui.click("Maintaining")
            assertEquals("Epic is Maintaining", ShadowToast.getTextOfLatestToast())
            Ui.click("Coming Soon")
            assertEquals("Legend is Coming Soon", ShadowToast.getTextOfLatestToast())
            // Neither item starts an activity.
            assertNull(nextStarted())
        }
    }

    @Test
    fun otherLoadsTheKeptTitleItselfOrOpensNetworkError() {
        AdMobManager.adViewModel = AdViewModel(RuntimeEnvironment.getApplication())
        AppData.other_title = "SAVAGE"
        // With an empty list, Other has to fetch the entries for its title.
        AppData.other_list = JSONArray()
        useServerUrls(server)
        server.stop()
        launch(Other::class.java).use {
            assertEquals("Other", waitForStarted(NetworkError::class.java).getStringExtra("caller_name"))
            // Other finishes once it has started NetworkError.
            assertTrue(it.get().isFinishing)
        }
        // NetworkError's Retry opens Other with nothing in memory: it loads the kept title.
        server = startStubServer()
        // The app's addresses are pointed again, now at the new server.
        useServerUrls(server)
        launch(Other::class.java).use {
            Ui.waitFor(what = "entries") { Ui.shows("Hawke Savage") }
            // Loading worked, so no error screen was started.
            assertNull(nextStarted())
        }
    }
}
