/*
 * Tests OTApplyAct's Apply and Restore against the stub server and the registered
 * ExternalStorageDocumentsProvider. Each test fetches the server's SAVAGE list, finds the item by
 * id and opens its card through openCard, which fills OTApplyData.params and starts the screen.
 * The started intent is then launched. The zip named by params.zipUrl is written into the game's
 * data folder through the tree URI, and the files are compared with the stub server's copies.
 * Swapping zipUrl for a missing zip produces the error path, and putting it back lets Retry
 * succeed.
 */
package com.elberio.gtoolpro

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.documents.ExternalStorageDocumentsProvider
import java.io.File

/** The OT apply screen opened from a card: Apply and Restore write the game's files through the picked folder. */
@RunWith(RobolectricTestRunner::class)
class OTApplyActTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val hero = "files/dragon2017/assets/Art/Hero"

    @Before
    fun setUp() {
        // Points the app's addresses at this test's server, as the start flow would.
        useServerUrls(server)
        AdMobManager.adViewModel = AdViewModel(app)
        AppData.ml_package = "com.mobile.legends"
        // An existing data folder is what makes the game count as installed.
        gameDataDir().mkdirs() // the game is installed
        // History is cleared so that index 0 is the entry this test adds.
        AppData.history_list.clear()
        GlobalUserInfo.updateValue(JSONObject().put("userid", "1"))
        // With no Shizuku service, the files can only be written through the picked folder.
        ShizukuObject.shizukuService = null
        ExternalStorageDocumentsProvider.register()
    }

    /** Opens the screen as a tap on the item's card in the server's SAVAGE strip does. */
    private fun open(id: String): ActivityController<OTApplyAct> {
        // The answer's "data" field is itself a JSON string, so it is parsed a second time.
        val answer = runBlocking { NetworkRequest().sendPostRequest(AppData.list_items_php, mapOf("operation" to "listHome", "others" to "SAVAGE")) }
        val items = JSONObject(JSONObject(answer!!).getString("data")).getJSONArray("SAVAGE")
        // first throws if the strip has no item with this id.
        val item = (0 until items.length()).map { items.getJSONObject(it) }.first { it.getString("id") == id }
        // openCard needs an activity, so a plain set-up Activity is used and the screen it starts
        // is taken from nextStarted.
        openCard(Robolectric.buildActivity(Activity::class.java).setup().get(), item, "SAVAGE") {}
        return launch(OTApplyAct::class.java, nextStarted())
    }

    private fun game(path: String) = File(gameDataDir(), path)
    /**
     * The path is relative to the working directory the tests run in.
     */
    private fun served(path: String) = File("stubs/server/data/zips/$path").readText()

    @Test
    fun applyAfterPickingTheFolder() {
        // A 500-character file stands where the zip's bastion.bytes will go.
        game("$hero/bastion.bytes").apply { parentFile!!.mkdirs(); writeText("x".repeat(500)) }
        open("1").use {
            // The apply count before Apply, which must rise by one both on screen and on the
            // server.
            val count = OTApplyData.params.applyCount.toInt()
            assertTrue(Ui.texts().toString(), Ui.texts().containsAll(listOf("Bastion Savage", "tank", "$count")))
            Ui.click("Apply")
            // Allow on the storage dialog opens the folder picker.
            Ui.click("Allow")
            val picker = shadowOf(it.get()).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
            // Answers the picker with the game's tree URI, as if the user had picked that folder.
            shadowOf(it.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(gameTreeUri()))
            Ui.waitFor(what = "success") { Ui.shows("Bastion Savage SAVAGE applied successfully!") }
            Ui.click("Okay")
            assertTrue(Ui.texts().toString(), Ui.texts().contains("${count + 1}"))
            assertEquals(count + 1, server.itemApplyCount("1"))
        }
        // The existing file is overwritten whole, the missing folders and file are made.
        for (f in listOf("$hero/bastion.bytes", "files/dragon2017/assets/Art/UI/savage_1.bytes"))
            // Both files now match the served zip.
            assertEquals(served("ata_zip/items/savage_1/$f"), game(f).readText())
        assertEquals("1", AppData.history_list[0].getString("itemID"))
        // The apply is recorded in the local history and on the server, under user id "1" from
        // setUp.
        assertEquals("1", server.history["1"]!![0].getString("itemID"))
    }

    @Test
    fun restoreWritesTheBackupBack() {
        // Write access is granted in advance, so Restore needs no folder picker.
        app.contentResolver.takePersistableUriPermission(gameTreeUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        game("$hero/nyx.bytes").apply { parentFile!!.mkdirs(); writeText("modded") }
        open("2").use {
            // A failed check first: Retry restores again, and applies nothing.
            val zipUrl = OTApplyData.params.zipUrl
            // A zip the server lacks makes the restore check fail.
            OTApplyData.params = OTApplyData.params.copy(zipUrl = zipServerUrl("ata_zip/items/none.zip"))
            Ui.click("Restore")
            Ui.waitFor(what = "error") { Ui.shows("An error occur when checking restore files.") }
            // The real address is put back so that Retry succeeds.
            OTApplyData.params = OTApplyData.params.copy(zipUrl = zipUrl)
            Ui.click("Retry")
            Ui.waitFor(what = "result") { Ui.shows("successfully!") }
            assertTrue(Ui.texts().toString(), Ui.shows("Nyx Savage SAVAGE restored successfully!"))
        }
        for (f in listOf("$hero/nyx.bytes", "files/dragon2017/assets/Art/UI/savage_2.bytes"))
            // The restored files match the server's copies under "backup/".
            assertEquals(served("backup/ata_zip/items/savage_2/$f"), game(f).readText())
    }

    @Test
    fun aZipTheServerLacksShowsTheErrorAndRetryRunsAgain() {
        app.contentResolver.takePersistableUriPermission(gameTreeUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        open("3").use {
            val zipUrl = OTApplyData.params.zipUrl
            // A zip the server lacks makes the download fail with HTTP 404.
            OTApplyData.params = OTApplyData.params.copy(zipUrl = zipServerUrl("ata_zip/items/none.zip"))
            Ui.click("Apply")
            Ui.waitFor(what = "error") { Ui.shows("Failed to download the files.") }
            Ui.click("View details")
            // The details show the HTTP status of the failed download.
            assertTrue(Ui.texts().toString(), Ui.shows("HTTP 404"))
            OTApplyData.params = OTApplyData.params.copy(zipUrl = zipUrl)
            Ui.click("Retry")
            Ui.waitFor(what = "success") { Ui.shows("Pyra Savage SAVAGE applied successfully!") }
        }
        // The retried Apply wrote pyra.bytes as served.
        assertEquals(served("ata_zip/items/savage_3/$hero/pyra.bytes"), game("$hero/pyra.bytes").readText())
    }
}
