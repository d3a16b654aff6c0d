/*
 * Holds fourteen values for onPathEnteredWithProgress and exposes the call as a (String?) -> Any?
 * function. Unlike OnPathEnteredCallback, it also carries downloadState and places context,
 * viewModel and fileName at different positions, matching the target's parameters.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * The same SAFHelper, scope and state holders can be shared with other callbacks, and nothing here
 * copies or resets them.
 */
class OnPathEnteredWithProgressCallback(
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
) : Function1<String?, Any?> {
    /**
     * The target's result is returned unchanged.
     */
    override fun invoke(value: String?): Any? = onPathEnteredWithProgress(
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
        value,
    )

}
