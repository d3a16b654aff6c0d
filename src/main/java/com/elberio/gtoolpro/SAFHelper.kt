package com.elberio.gtoolpro

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File

/** The system's documents provider for the shared storage, whose "primary" volume holds Android/data. */
const val EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents"

/** The game's data folder; the entries of an item's zip are paths inside it. */
fun gameDataDir(): File = File(Environment.getExternalStorageDirectory(), "Android/data/${AppData.ml_package}")

private fun gameDocumentId() = "primary:Android/data/${AppData.ml_package}"

/** The tree URI of the game's data folder, as the folder picker gives it back. */
fun gameTreeUri(): Uri = DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_DOCUMENTS, gameDocumentId())

/**
 * Access to the game's data folder through the Storage Access Framework. Made before its activity
 * starts, because it registers the folder picker.
 */
class SAFHelper(private val activity: ComponentActivity) {
    private var onPicked: () -> Unit = {}

    private val picker = activity.registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        // A cancelled picker gives null: nothing is kept and nothing runs.
        if (uri != null) {
            activity.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            SettingsManager.saveSafPermission(true)
            onPicked()
        }
    }

    /** True when a persisted write permission on the game folder's tree is held. */
    fun checkPermissions(): Boolean {
        val treeUri = gameTreeUri()
        return activity.contentResolver.persistedUriPermissions.any { it.uri == treeUri && it.isWritePermission }
    }

    /** Opens the folder picker at the game's folder; onPicked runs once a folder is granted. */
    fun pickFolder(context: Context, onPicked: () -> Unit) {
        this.onPicked = onPicked
        picker.launch(DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_DOCUMENTS, gameDocumentId()))
    }
}
