/*
 * Downloads zips over HTTP into local files and copies each file entry of a zip into the game's
 * data folder by direct file writes, the Shizuku service or a SAF document tree. downloadFile
 * feeds downloadState and onProgress through reportDownload. The three extract routes share
 * copyEntries, which opens the zip, hands each entry to a route-specific writer and reports
 * progress by entries done. restore and applyFilesWork chain a download (progress 0-50) with an
 * extract (50-100), and the extract runs inside the download's onDone. The top-level setters write
 * applyFilesWork's results into Compose state, and formatApplyCount shortens counts for display.
 */
package com.elberio.gtoolpro

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

/**
 * Downloads item zips and writes their entries into the game's data folder by one of three routes:
 * direct files (below Android 10), the Shizuku service, or the picked SAF tree. Every method works
 * on the calling thread and calls its callback before it returns.
 */
class DownloadViewModel : ViewModel() {
    // The percent of the running download.
    private val _downloadState = MutableStateFlow(0)
    /**
     * A read-only view of the percent, so screens can collect it but only this class changes it.
     */
    val downloadState: StateFlow<Int> = _downloadState

    /**
     * One client per view model, so every download reuses its connection pool; a read that stalls
     * past 60 seconds throws, and downloadFile turns that into a false result.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** Saves url to file; onDone gets (true, the file's path) or (false, what went wrong). */
    fun downloadFile(url: String, file: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit) {
        // Reset so that this download's percents are reported even when the previous download
        // ended at 100.
        _downloadState.value = 0
        val result = try {
            // execute() blocks the calling thread, and use closes the response on every path,
            // including the error branch.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    // Example: a 404 with an empty reason phrase gives "HTTP 404 ", which trim
                    // turns into "HTTP 404"; then ": " and the url are appended.
                    false to "HTTP ${response.code} ${response.message}".trim() + ": $url"
                } else {
                    // contentLength is -1 when the server sends no length, and then only the final
                    // 100 is reported.
                    val total = body.contentLength()
                    // Creates missing parent folders; the output stream that follows overwrites
                    // any earlier content of the file.
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // Example: total 1,000,000 and done 8,192 gives 0, which is
                                // skipped while the state is 0; done 500,000 gives 50. The product
                                // is computed in Long before the division.
                                if (total > 0) reportDownload((done * 100 / total).toInt(), onProgress)
                            }
                        }
                    }
                    // Covers downloads of unknown length; when the loop already reached 100,
                    // reportDownload skips this repeat.
                    reportDownload(100, onProgress)
                    true to file.path
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a network error or a folder that could not be made, ends as
            // false with the exception's text.
            false to e.toString()
        }
        // onDone is called outside the try, so an exception thrown by the callback itself reaches
        // the caller instead of becoming a false result.
        onDone(result.first, result.second)
    }

    /**
     * Several buffers usually map to the same percent; only a change updates the state and calls
     * onProgress.
     */
    private fun reportDownload(percent: Int, onProgress: (Int) -> Unit) {
        if (percent == _downloadState.value) return
        _downloadState.value = percent
        onProgress(percent)
    }

    /**
     * Writes straight into gameDataDir(), so it needs direct file access there;
     * extractAndCopyFiles picks it only below Android 10.
     */
    fun extractAndCopyFilesUsingFiles(zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit) {
        copyEntries(zip, onProgress, onDone) { name, input ->
            val target = File(gameDataDir(), name)
            target.parentFile?.mkdirs()
            // An existing file of the same name is overwritten.
            target.outputStream().use { input.copyTo(it) }
        }
    }

    /**
     * The service runs as another user and cannot read this app's private files, so each entry is
     * first written to the app's external cache, which it can read, and copied from there.
     */
    fun extractAndCopyFilesUsingShizuku(context: Context, zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit) {
        // Precondition: the service is bound. The !! throws before copyEntries runs, so onDone is
        // not called in that case.
        val service = ShizukuObject.shizukuService!!
        // Falls back to the internal cache when there is no external cache directory.
        val staging = File(context.externalCacheDir ?: context.cacheDir, "shizuku")
        copyEntries(zip, onProgress, onDone) { name, input ->
            val staged = File(staging, name)
            staged.parentFile?.mkdirs()
            staged.outputStream().use { input.copyTo(it) }
            // The service answers with an error text; a non-empty one is thrown, so copyEntries
            // stops and reports false.
            val error = service.copyFile(staged.path, File(gameDataDir(), name).path)
            // Deleted before the check, so a failed copy also leaves no staged file behind.
            staged.delete()
            if (error.isNotEmpty()) throw IOException(error)
        }
    }

    /** Writes through the persisted tree of the game's folder, making missing folders and files. */
    fun extractAndCopyFilesUsingSAF(context: Context, zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit) {
        val resolver = context.contentResolver
        val treeUri = gameTreeUri()
        // Document ids of the folders found or made so far, by their path in the zip.
        val folders = HashMap<String, String>()
        copyEntries(zip, onProgress, onDone) { name, input ->
            val parts = name.split('/')
            var parentId = DocumentsContract.getTreeDocumentId(treeUri)
            for (i in 0 until parts.size - 1) {
                val folderId = parentId
                // The cache key is the whole path prefix, not the folder name, so folders of the
                // same name under different parents stay apart, and each folder is queried or made
                // once per zip.
                parentId = folders.getOrPut(parts.subList(0, i + 1).joinToString("/")) {
                    findOrCreateDocument(resolver, treeUri, folderId, parts[i], Document.MIME_TYPE_DIR)
                }
            }
            // Files are not cached: each one is looked up again, so an existing document is reused
            // and overwritten below.
            val fileId = findOrCreateDocument(resolver, treeUri, parentId, parts.last(), "application/octet-stream")
            val fileUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, fileId)
            // "wt" truncates, so an existing file is overwritten whole.
            (resolver.openOutputStream(fileUri, "wt") ?: throw IOException("Cannot open $name")).use { input.copyTo(it) }
        }
    }

    /**
     * Returns the id of the child of parentId whose display name equals name exactly, creating a
     * document of mimeType there when none matches. The cursor is read by column index, so the
     * order in projection matters.
     */
    private fun findOrCreateDocument(resolver: ContentResolver, treeUri: Uri, parentId: String, name: String, mimeType: String): String {
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId)
        val projection = arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)
        // A null cursor is treated as having no children, so the document is created.
        resolver.query(children, projection, null as Bundle?, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                if (cursor.getString(1) == name) return cursor.getString(0)
            }
        }
        val parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentId)
        // A null result becomes an IOException, which copyEntries turns into false.
        val created = DocumentsContract.createDocument(resolver, parentUri, mimeType, name)
            ?: throw IOException("Cannot create $name")
        return DocumentsContract.getDocumentId(created)
    }

    /** Writes each file entry of zip through write, reporting 0-100 by entries done. */
    private fun copyEntries(zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit, write: (String, InputStream) -> Unit) {
        val result = try {
            ZipFile(zip).use { zipFile ->
                val entries = zipFile.entries().toList().filter { !it.isDirectory }
                entries.forEachIndexed { index, entry ->
                    zipFile.getInputStream(entry).use { write(entry.name, it) }
                    // Example: with three file entries progress goes 33, 66, 100. A zip with only
                    // folders runs no iteration, so nothing divides by zero, and the result is
                    // true with "0 files copied.".
                    onProgress((index + 1) * 100 / entries.size)
                }
                true to "${entries.size} files copied."
            }
        } catch (e: Exception) {
            // An error in any entry stops the loop; entries written before it stay written.
            false to e.toString()
        }
        // As in downloadFile, onDone is called outside the try.
        onDone(result.first, result.second)
    }

    fun restoreUsingFile(returnData: JSONObject, onProgress: (Int) -> Unit, onComplete: (Boolean, String) -> Unit) {
        restore(returnData, onProgress, onComplete) { zip, progress, done -> extractAndCopyFilesUsingFiles(zip, progress, done) }
    }

    fun restoreUsingShizuku(returnData: JSONObject, context: ComponentActivity, onProgress: (Int) -> Unit, onComplete: (Boolean, String) -> Unit) {
        restore(returnData, onProgress, onComplete) { zip, progress, done -> extractAndCopyFilesUsingShizuku(context, zip, progress, done) }
    }

    fun restoreUsingSAF(context: Context, backupInfo: JSONObject, onProgress: (Int) -> Unit, onComplete: (Boolean, String) -> Unit) {
        restore(backupInfo, onProgress, onComplete) { zip, progress, done -> extractAndCopyFilesUsingSAF(context, zip, progress, done) }
    }

    /**
     * Downloads the backup zip that checkZip named (progress 0-50) and writes its entries back by
     * the given route (50-100).
     */
    private fun restore(
        backupInfo: JSONObject,
        onProgress: (Int) -> Unit,
        onComplete: (Boolean, String) -> Unit,
        extract: (File, (Int) -> Unit, (Boolean, String) -> Unit) -> Unit
    ) {
        // createTempFile gives a new unique file for each restore.
        val zip = File.createTempFile("restore", ".zip")
        // Example: the download at 60% shows 30; extraction at 50% shows 75. A failed download
        // passes its message straight to onComplete.
        downloadFile(zipServerUrl(backupInfo.optString("zip")), zip, { onProgress(it / 2) }) { downloaded, message ->
            if (downloaded) extract(zip, { onProgress(it / 2 + 50) }, onComplete) else onComplete(false, message)
        }
        // Runs after both steps, since downloadFile calls onDone, and with it the extract, before
        // it returns.
        zip.delete()
    }

    /** The route of applyS2SFiles and restoreFiles, in the same order. */
    fun extractAndCopyFiles(context: Context, zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit) {
        // The order decides the route: Android 10 and up never take the file route, even with
        // Shizuku off, and SAF is used when no service is bound.
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> extractAndCopyFilesUsingFiles(zip, onProgress, onDone)
            ShizukuObject.shizukuService != null -> extractAndCopyFilesUsingShizuku(context, zip, onProgress, onDone)
            else -> extractAndCopyFilesUsingSAF(context, zip, onProgress, onDone)
        }
    }
}

/**
 * applyS2SFiles' work for the OT item: downloads OTApplyData.params.zipUrl to filesDir/temp.zip
 * (progress 0-50), then extracts it into the game's folder (50-100).
 */
fun applyFilesWork(
    downloadModel: DownloadViewModel,
    context: Context,
    loadingStatus: MutableState<String>,
    loadingProgress: MutableIntState,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    errorDetail: MutableState<String>
) {
    // The steps run in order on the calling thread, and the states are written from it as they go.
    setLoadingStatus(loadingStatus, "Downloading Data")
    // The same fixed path each time, so a later apply overwrites the earlier zip.
    val zip = File(context.filesDir, "temp.zip")
    downloadModel.downloadFile(OTApplyData.params.zipUrl, zip, { setProgress(loadingProgress, it / 2) }) { downloaded, response ->
        if (!downloaded) {
            setErrorMessage(errorMessage, "Failed to download the files.")
            setErrorDetail(errorDetail, response)
            // Leaves only the download's lambda; nothing is extracted, and progress stays where
            // the download left it.
            return@downloadFile
        }
        setLoadingStatus(loadingStatus, "Extracting Data")
        downloadModel.extractAndCopyFiles(context, zip, { setProgress(loadingProgress, it / 2 + 50) }) { extracted, message ->
            if (extracted) {
                // Needed when the zip has no file entries, since copyEntries then reports no
                // progress at all.
                setProgress(loadingProgress, 100)
                setSuccessMessage(successMessage, "${OTApplyData.params.name} ${OTApplyData.params.title} applied successfully!")
            } else {
                setErrorMessage(errorMessage, "Failed to extract the files.")
                setErrorDetail(errorDetail, message)
            }
        }
    }
}

/**
 * These setters only write the value; composables that read the state recompose from it.
 */
fun setLoadingStatus(state: MutableState<String>, value: String) {
    state.value = value
}

fun setProgress(state: MutableIntState, value: Int) {
    state.intValue = value
}

fun setSuccessMessage(state: MutableState<String>, value: String) {
    state.value = value
}

fun setErrorMessage(state: MutableState<String>, value: String) {
    state.value = value
}

fun setErrorDetail(state: MutableState<String>, value: String) {
    state.value = value
}

/** The badge's short form: 999, 1.2K, 3.4M (cut, not rounded). Text that is no number stays as it is. */
fun formatApplyCount(count: String): String {
    // Digits with blanks around them are trimmed first; anything else, such as "N/A", is returned
    // as it came.
    val n = count.trim().toLongOrNull() ?: return count
    fun short(unit: Long, suffix: String): String {
        // Example: 1234 with unit 1000 gives tenths 12, so "1.2K"; 1000 gives 10, so "1K" without
        // ".0"; 999999 gives 9999, so "999.9K", not "1M".
        val tenths = n * 10 / unit
        return if (tenths % 10 == 0L) "${tenths / 10}$suffix" else "${tenths / 10}.${tenths % 10}$suffix"
    }
    return when {
        // Checked from the largest unit down; negative numbers fall to the plain branch.
        n >= 1_000_000 -> short(1_000_000, "M")
        n >= 1_000 -> short(1_000, "K")
        else -> n.toString()
    }
}
