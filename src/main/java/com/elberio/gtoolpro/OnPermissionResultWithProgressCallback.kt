/*
 * Binds fourteen values, the read-only downloadState among them, to
 * onPermissionResultWithProgress, so the call can be made with only a Boolean. invoke forwards
 * every field in constructor order, puts the flag last, and returns the target's result without
 * inspecting it.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * The fields are private vals, so the set of state holders is fixed for the life of the object,
 * even though their contents may change.
 */
class OnPermissionResultWithProgressCallback(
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
) : Function1<Boolean, Any?> {
    override fun invoke(granted: Boolean): Any? = onPermissionResultWithProgress(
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
        granted,
    )

}
