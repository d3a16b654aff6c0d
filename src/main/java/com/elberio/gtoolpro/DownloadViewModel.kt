package com.elberio.gtoolpro

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import java.io.File

class DownloadViewModel : ViewModel() {
    private val _downloadState = MutableStateFlow(0)
    val downloadState: StateFlow<Int> = _downloadState

    fun downloadFile(url: String, file: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit): Unit = TODO()
    fun extractAndCopyFilesUsingFiles(zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit): Unit = TODO()
    fun extractAndCopyFilesUsingShizuku(context: Context, zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit): Unit = TODO()
    fun extractAndCopyFilesUsingSAF(context: Context, zip: File, onProgress: (Int) -> Unit, onDone: (Boolean, String) -> Unit): Unit = TODO()
    fun restoreUsingFile(returnData: JSONObject, onProgress: (Int) -> Unit, onComplete: (Boolean, String) -> Unit): Unit = TODO()
    fun restoreUsingShizuku(returnData: JSONObject, context: ComponentActivity, onProgress: (Int) -> Unit, onComplete: (Boolean, String) -> Unit): Unit = TODO()
    fun restoreUsingSAF(context: Context, backupInfo: JSONObject, onProgress: (Int) -> Unit, onComplete: (Boolean, String) -> Unit): Unit = TODO()
}

fun applyFilesWork(
    downloadModel: DownloadViewModel,
    context: Context,
    loadingStatus: MutableState<String>,
    loadingProgress: MutableIntState,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    errorDetail: MutableState<String>
): Unit = TODO()

fun setLoadingStatus(state: MutableState<String>, value: String): Unit = TODO()
fun setProgress(state: MutableIntState, value: Int): Unit = TODO()
fun setSuccessMessage(state: MutableState<String>, value: String): Unit = TODO()
fun setErrorMessage(state: MutableState<String>, value: String): Unit = TODO()
fun setErrorDetail(state: MutableState<String>, value: String): Unit = TODO()
fun formatApplyCount(count: String): String = TODO()
