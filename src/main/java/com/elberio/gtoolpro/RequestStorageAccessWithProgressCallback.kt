/*
 * Wraps requestStorageAccessWithProgress as a no-argument function by storing its fourteen
 * arguments. These are the values of RequestStorageAccessCallback plus a read-only downloadState.
 * invoke forwards them in constructor order and returns the target's result.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * progress is a MutableIntState, which holds an Int, while the other holders are MutableState or
 * State of an unspecified type.
 */
class RequestStorageAccessWithProgressCallback(
    private val context: Context,
    private val safHelper: SAFHelper,
    private val scope: CoroutineScope,
    private val statusText: MutableState<*>,
    private val progress: MutableIntState,
    private val isBusy: MutableState<*>,
    private val selectedUri: MutableState<*>,
    private val viewModel: DownloadViewModel,
    private val fileName: MutableState<*>,
    private val errorMessage: MutableState<*>,
    private val downloadState: State<*>,
    private val showDialog: MutableState<*>,
    private val logText: MutableState<*>,
    private val isDone: MutableState<*>
) : Function0<Any?> {
    /**
     * The return type is Any? because the class implements Function0<Any?>.
     */
    override fun invoke(): Any? = requestStorageAccessWithProgress(
        this.context,
        this.safHelper,
        this.scope,
        this.statusText,
        this.progress,
        this.isBusy,
        this.selectedUri,
        this.viewModel,
        this.fileName,
        this.errorMessage,
        this.downloadState,
        this.showDialog,
        this.logText,
        this.isDone,
    )

}
