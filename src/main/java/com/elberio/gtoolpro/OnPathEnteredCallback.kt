/*
 * Wraps onPathEntered as a function object that takes one nullable string, with the other thirteen
 * arguments fixed when the callback is built. Each call to invoke passes those captured
 * references, in the order the constructor lists them, then the string. It hands back
 * onPathEntered's result.
 */
package com.elberio.gtoolpro

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OnPathEnteredCallback(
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
) : Function1<String?, Any?> {
    /**
     * The incoming string is forwarded as it is, null included.
     */
    override fun invoke(value: String?): Any? = onPathEntered(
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
        value,
    )

}
