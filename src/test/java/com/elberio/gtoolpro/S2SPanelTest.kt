/*
 * Tests Home's S2S tab against the stub server: paging through heroes as the list scrolls,
 * searching by role and by skin, and opening NetworkError when paging fails. setUp loads page 0
 * into AppData.hero_list with loadMoreItems, and the tab continues from there. Scrolling uses the
 * list's ScrollToIndex action one row at a time.
 */
package com.elberio.gtoolpro

import android.content.Intent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Home's S2S tab against the stub server (30 heroes, 12 a page). */
@RunWith(RobolectricTestRunner::class)
class S2SPanelTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    @Before
    fun setUp() {
        useServerUrls(server)
        AdMobManager.adViewModel = AdViewModel(app)
        // Page 0 of listHero, as the start flow leaves it.
        AppData.hero_list = JSONArray()
        // Page 0 holds 12 heroes.
        runBlocking { loadMoreItems(app, mutableStateListOf(), 0, "Hero", AppData.hero_list, "null") }
    }

    private fun openTab() = launch(Home::class.java, Intent(app, Home::class.java).putExtra("toWhat", "S2S"))

    private fun scrollTo(row: Int) {
        // Uses the first node that has ScrollToIndex.
        val list = Ui.nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        // Throws when the row is past the loaded rows, and the caller treats that as a signal to
        // wait.
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(row)
        Ui.idle()
    }

    @Test
    fun scrollingLoadsTheNextPagesWithoutRepeats() {
        assertEquals(12, AppData.hero_list.length())
        // Twice: the second time the tab starts from all 30 and asks for the last, short page again.
        repeat(2) {
            openTab().use {
                Ui.waitFor(what = "first heroes") { Ui.shows("Bastion") }
                var row = 0
                // Row by row, waiting where the loaded rows end for the next page.
                Ui.waitFor(what = "last hero") { runCatching { scrollTo(row + 1) }.onSuccess { row++ }; Ui.shows("Tamsin") }
                Ui.idle(1000) // the answer of the last request
            }
            // The ids must be exactly 1 to 30 in order, so asking again for the short last page on
            // the second round must not add it twice.
            val ids = (0 until AppData.hero_list.length()).map { AppData.hero_list.getJSONObject(it).getString("id") }
            assertEquals((1..30).map { it.toString() }, ids)
        }
    }

    @Test
    fun aRoleSearchShowsThatRolesHeroes() {
        openTab().use {
            // "Mage" is a role, so the search gives that role's heroes.
            Ui.type("Search", "Mage")
            Ui.waitFor(what = "mages") { Ui.shows("Orin") }
            val others = (0 until AppData.hero_list.length()).map { AppData.hero_list.getJSONObject(it).getString("heroname") }
            // The results replace the list, so no name from AppData.hero_list is on screen.
            assertTrue(Ui.texts().toString(), Ui.texts().none { it in others })
        }
    }

    @Test
    fun aSkinSearchShowsS2SCardsThatOpenTheirEntry() {
        openTab().use {
            Ui.type("Search", "frost")
            // Goran disappearing shows that only the matching S2S cards remain.
            Ui.waitFor(what = "S2S card") { Ui.shows("Bastion") && !Ui.shows("Goran") }
            Ui.click("Bastion")
        }
        assertEquals(S2SApplyAct::class.java.name, nextStarted()!!.component!!.className)
        // Only the entry whose to-skin is "Frost Warden" is passed on.
        assertEquals(listOf("Frost Warden"), S2SApplyData.heroS2S.map { it.toskinname })
    }

    @Test
    fun pagingWithTheServerStoppedOpensNetworkError() {
        server.stop()
        openTab().use {
            // The caller name includes the panel, which NetworkError's Retry uses to return to the
            // S2S tab.
            assertEquals("Hero@S2SPanel", waitForStarted(NetworkError::class.java).getStringExtra("caller_name"))
        }
    }
}
