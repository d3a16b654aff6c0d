/*
 * Packs the fourteen arguments of pickFolderWithProgress, downloadState among them, into a
 * no-argument function object. Each call to invoke forwards them in declaration order and returns
 * pickFolderWithProgress's result.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Reordering these constructor parameters does not change the call, because invoke names each
 * field explicitly. The order inside invoke, however, must match the target's parameters.
 */
class PickFolderWithProgressCallback(
    private val safHelper: SAFHelper,
    private val scope: CoroutineScope,
    private val statusText: MutableState<*>,
    private val progress: MutableIntState,
    private val isBusy: MutableState<*>,
    private val context: Context,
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
     * Nothing is cached between calls, so invoking twice calls the target twice.
     */
    override fun invoke(): Any? = pickFolderWithProgress(
        this.safHelper,
        this.scope,
        this.statusText,
        this.progress,
        this.isBusy,
        this.context,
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
