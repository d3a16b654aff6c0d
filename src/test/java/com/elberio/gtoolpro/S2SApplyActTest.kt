package com.elberio.gtoolpro

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.documents.ExternalStorageDocumentsProvider
import java.io.File

/** The S2S apply screen against the stub server (Bastion: Bastion to Frost Warden or Beach Day, Iron Guard to Sun King). */
@RunWith(RobolectricTestRunner::class)
class S2SApplyActTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        useServerUrls(server)
        AppData.ml_package = "com.mobile.legends"
        ExternalStorageDocumentsProvider.register()
    }

    @After
    fun tearDown() {
        ShizukuObject.shizukuService = null
    }

    /** Taps Bastion's card in the S2S tab. */
    private fun openBastion(): Intent {
        AdMobManager.adViewModel = AdViewModel(app)
        AppData.hero_list = JSONArray().put(JSONObject().put("id", "1").put("heroname", "Bastion").put("image", "ata_data/heroes/bastion.webp"))
        return launch(Home::class.java, Intent(app, Home::class.java).putExtra("toWhat", "S2S")).use {
            Ui.waitFor(what = "Bastion") { Ui.shows("Bastion") }
            Ui.click("Bastion")
            waitForStarted(S2SApplyAct::class.java)
        }
    }

    /** The skin circles, which show only pictures: the from-skins, then the to-skins. */
    private fun skins() = Ui.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && Ui.textOf(it).isEmpty() }

    private fun choose(i: Int) {
        skins()[i].config[SemanticsActions.OnClick].action!!.invoke()
        Ui.idle()
    }

    @Test
    fun choosingSkinsAndApplyingPutsTheZipsFilesInTheGameFolder() {
        gameDataDir().mkdirs() // the installed game's folder
        val file = File(gameDataDir(), "files/dragon2017/assets/Art/Hero/bastion_skin.bytes")
        launch(S2SApplyAct::class.java, openBastion()).use {
            assertEquals(3, S2SApplyData.heroS2S.size)
            choose(1) // Iron Guard: its one to-skin, Sun King, follows
            assertEquals(3, skins().size)
            assertTrue(Ui.texts().toString(), Ui.shows("Iron Guard") && Ui.shows("Sun King"))
            choose(0) // Bastion: Sun King is not on offer, its first to-skin is chosen
            assertEquals("Frost Warden", S2SApplyData.selectedS2S.toskinname)
            choose(3) // Beach Day
            assertTrue(Ui.shows("Beach Day"))
            assertEquals("ata_zip/s2s/3.zip", S2SApplyData.selectedS2S.zipurl.substringAfter("/ATA_GTool/"))

            Ui.click("Apply")
            Ui.click("Allow")
            val picker = shadowOf(it.get()).nextStartedActivityForResult
            shadowOf(it.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(gameTreeUri()))
            Ui.waitFor(what = "success") { Ui.shows("skin updated successfully!") }
            assertTrue(Ui.shows("Bastion (Default to Special) skin updated successfully!"))
            assertTrue(Ui.shows("Game folder: Android/data/com.mobile.legends"))
        }
        assertEquals(File("stubs/server/data/zips/ata_zip/s2s/3/files/dragon2017/assets/Art/Hero/bastion_skin.bytes").readText(), file.readText())
    }

    @Test
    fun aFailedDownloadShowsItsDetailAndDismissingTheDialogAppliesNothing() {
        val entry = S2SItem("Nyx", "Default", "Epic", zipServerUrl("ata_zip/s2s/none.zip"), "Nyx", "Night Bloom")
        S2SApplyData.heroS2S = listOf(entry)
        S2SApplyData.selectedS2S = entry
        launch(S2SApplyAct::class.java).use {
            // Without folder access the storage dialog asks first; Cancel applies nothing.
            Ui.click("Apply")
            Ui.click("Cancel")
            assertEquals("Allow access to the game's folder to apply the skin.", ShadowToast.getTextOfLatestToast())
            assertFalse(Ui.shows("Downloading"))
            // With the Shizuku service the folder is reachable: Apply applies at once.
            ShizukuObject.shizukuService = MyShizukuService()
            Ui.click("Apply")
            Ui.waitFor(what = "failure") { Ui.shows("Failed to download the files.") }
            assertTrue(Ui.texts().toString(), Ui.shows("Error Detail:"))
            assertTrue(Ui.shows("Retry"))
        }
    }
}
