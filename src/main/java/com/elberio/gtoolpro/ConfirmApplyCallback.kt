/*
 * Packages the fourteen values confirmApply needs into one object, so the call can be handed
 * around as a no-argument function. Each value is captured once, at construction, and passed on
 * unchanged when invoke runs. Whatever confirmApply returns becomes the callback's result.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are kept as references, so confirmApply sees what they contain when it is
 * called, not what they held when the callback was built.
 */
class ConfirmApplyCallback(
    private val statusText: MutableState<*>,
    private val safHelper: SAFHelper,
    private val scope: CoroutineScope,
    private val isBusy: MutableState<*>,
    private val progress: MutableIntState,
    private val selectedUri: MutableState<*>,
    private val context: Context,
    private val fileName: MutableState<*>,
    private val viewModel: DownloadViewModel,
    private val errorMessage: MutableState<*>,
    private val showDialog: MutableState<*>,
    private val downloadState: State<*>,
    private val logText: MutableState<*>,
    private val isDone: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? = confirmApply(
        this.statusText,
        this.safHelper,
        this.scope,
        this.isBusy,
        this.progress,
        this.selectedUri,
        this.context,
        this.fileName,
        this.viewModel,
        this.errorMessage,
        this.showDialog,
        this.downloadState,
        this.logText,
        this.isDone,
    )

}
