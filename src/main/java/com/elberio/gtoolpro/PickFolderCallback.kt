/*
 * Lets pickFolder be passed around as a no-argument function by fixing all thirteen of its
 * arguments at construction. invoke reads the stored fields, calls pickFolder with them in the
 * order they are declared, and returns its result.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PickFolderCallback(
    private val safHelper: SAFHelper,
    private val scope: CoroutineScope,
    private val statusText: MutableState<*>,
    private val progress: MutableIntState,
    private val isBusy: MutableState<*>,
    private val selectedUri: MutableState<*>,
    private val fileName: MutableState<*>,
    private val errorMessage: MutableState<*>,
    private val viewModel: DownloadViewModel,
    private val context: Context,
    private val showDialog: MutableState<*>,
    private val logText: MutableState<*>,
    private val isDone: MutableState<*>
) : Function0<Any?> {
    /**
     * No argument arrives here, so every value pickFolder gets comes from the captured fields.
     */
    override fun invoke(): Any? = pickFolder(
        this.safHelper,
        this.scope,
        this.statusText,
        this.progress,
        this.isBusy,
        this.selectedUri,
        this.fileName,
        this.errorMessage,
        this.viewModel,
        this.context,
        this.showDialog,
        this.logText,
        this.isDone,
    )

}
