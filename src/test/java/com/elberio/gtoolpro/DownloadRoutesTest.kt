/*
 * Drives two of DownloadViewModel's write routes with a real zip in the cache directory and reads
 * the results back from the game's folder. Each route reports through done, which stores (ok,
 * message) in result. assertWritten then checks both that the call succeeded and that each entry's
 * text landed at its relative path. setUp seeds one target with longer text first, and tearDown
 * clears the shared service object so it cannot carry into other tests.
 */
package com.elberio.gtoolpro

import androidx.activity.ComponentActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The direct-file and Shizuku routes write a zip's entries into the game's folder, overwriting what
 * is there (the SAF route is tested through the apply screen, OTApplyActTest).
 */
@RunWith(RobolectricTestRunner::class)
class DownloadRoutesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val model = DownloadViewModel()
    private var result: Pair<Boolean, String>? = null
    private val done = { ok: Boolean, message: String -> result = ok to message }

    /**
     * Every call writes the same t.zip, replacing the last one, and use closes the stream so the
     * zip's end record is written before the routes read it.
     */
    private fun zipOf(vararg entries: Pair<String, String>) = File(app.cacheDir, "t.zip").apply {
        ZipOutputStream(outputStream()).use { zip ->
            entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
        }
    }

    private fun game(path: String) = File(gameDataDir(), path)

    @Before
    fun setUp() {
        AppData.ml_package = "com.mobile.legends"
        // "an older, longer text" is longer than "one", so a write that did not truncate would
        // leave trailing characters and fail assertWritten.
        game("files/a/x.bytes").apply { parentFile!!.mkdirs(); writeText("an older, longer text") }
    }

    @After
    fun tearDown() {
        ShizukuObject.shizukuService = null
    }

    private fun assertWritten() {
        // result!! throws if done was never called; the result itself is the failure message when
        // ok is false.
        assertTrue(result.toString(), result!!.first)
        assertEquals("one", game("files/a/x.bytes").readText())
        assertEquals("two", game("files/b/c/y.bytes").readText())
    }

    @Test
    fun filesRoute() {
        val progress = mutableListOf<Int>()
        // The assertion expects one progress step per entry: 1 of 2 gives 50, 2 of 2 gives 100.
        model.extractAndCopyFilesUsingFiles(zipOf("files/a/x.bytes" to "one", "files/b/c/y.bytes" to "two"), { progress += it }, done)
        assertWritten()
        assertEquals(listOf(50, 100), progress)
    }

    /** The Shizuku route through the app's own service in-process: apply, then restore the server's backup. */
    @Test
    fun shizukuRoute() {
        // The service is set on the shared ShizukuObject and runs in this process, so the route
        // reaches it without a separate server process.
        ShizukuObject.shizukuService = MyShizukuService()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        model.extractAndCopyFilesUsingShizuku(activity, zipOf("files/a/x.bytes" to "one", "files/b/c/y.bytes" to "two"), {}, done)
        assertWritten()
        val server = startStubServer()
        useServerUrls(server)
        val nyx = "files/dragon2017/assets/Art/Hero/nyx.bytes"
        model.restoreUsingShizuku(JSONObject().put("zip", "backup/ata_zip/items/savage_2.zip"), activity, {}, done)
        server.stop()
        // Restoring savage_2 must report exactly two copied files.
        assertEquals(true to "2 files copied.", result)
        // The expected bytes come from the stub server's data folder, resolved against the test's
        // working directory.
        assertEquals(File("stubs/server/data/zips/backup/ata_zip/items/savage_2/$nyx").readText(), game(nyx).readText())
    }

    @Test
    fun aFileThatIsNoZipFails() {
        // The file has a .zip name but plain text, and the route must report failure through done.
        model.extractAndCopyFilesUsingFiles(File(app.cacheDir, "none.zip").apply { writeText("no zip") }, {}, done)
        assertFalse(result!!.first)
    }
}
