package com.elberio.gtoolpro

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HomeTest : ServerTest() {
    /** Clicks the last clickable node showing [text] (an earlier one may show the same text). */
    private fun clickLast(text: String) {
        Ui.nodes().last { Ui.textOf(it) == text && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        Ui.idle()
    }

    @Test
    fun homeShowsBannersStripsAndHistoryAndItsCardsOpenTheApplyScreen() {
        // An earlier apply of the demo user, so the history has an entry.
        useServerUrls(server)
        val applied = """{"id":"2","name":"Nyx Savage","role":"assassin","image":"ata_data/items/savage_2.webp","zip":"ata_zip/items/savage_2.zip","applycount":5}"""
        runBlocking { NetworkRequest().sendPostRequest(AppData.user_apply_php, mapOf("userid" to "1", "title" to "SAVAGE", "jsonData" to applied)) }

        launch(Home::class.java, signedInHome()).use {
            val descriptions = Ui.nodes(merged = false).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            assertTrue(descriptions.toString(), descriptions.containsAll(listOf("New SAVAGE skins", "Skin to skin swaps")))
            // One strip per title sent (the active Other titles), then the history, then the tabs.
            assertEquals(listOf("SAVAGE", "Bastion Savage", "Nyx Savage", "Pyra Savage", "Hawke Savage", "History", "Nyx Savage",
                "Home", "Other", "S2S", "More"), Ui.texts())

            // A strip card: the panel's title is the card's type.
            Ui.click("Bastion Savage")
            assertEquals(OTApplyAct::class.java.name, nextStarted()!!.component!!.className)
            val base = "${server.baseUrl}/ATA_GTool"
            with(OTApplyData.params) {
                assertEquals(listOf("Bastion Savage", "tank", "SAVAGE", "$base/ata_data/items/savage_1.webp", "$base/ata_zip/items/savage_1.zip", "12"),
                    listOf(name, role, title, imageUrl, zipUrl, applyCount))
                assertEquals("1", jsonData.getString("id"))
            }

            // The history card: the entry's title, and its item from jsondata.
            clickLast("Nyx Savage")
            assertEquals(OTApplyAct::class.java.name, nextStarted()!!.component!!.className)
            with(OTApplyData.params) {
                assertEquals(listOf("Nyx Savage", "assassin", "SAVAGE", "$base/ata_zip/items/savage_2.zip", "5"), listOf(name, role, title, zipUrl, applyCount))
            }
        }
    }
}
